/*
 * A content provider for tests that install registers under MediaStore.AUTHORITY, so that code
 * turning the camera's file output into a content Uri gets an answer. call replies to every method
 * and argument with the same fixed content Uri under Intent.EXTRA_STREAM. The other provider
 * methods return null or 0.
 */
package com.mirafen.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media provider, which the platform asks to turn the camera's file:// output into
 * a content:// one for an app targeting SDK 22: it answers that scan with a content Uri.
 */
public class MediaProvider extends ContentProvider {
    public static void install() {
        // Must run before the code under test calls the media authority, otherwise no provider
        // answers it.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // Returns the same Uri whatever method, arg or extras are passed.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
        return out;
    }

    /**
     * Returning true tells the framework that creation succeeded.
     */
    public boolean onCreate() { return true; }
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    public String getType(Uri u) { return null; }
    public Uri insert(Uri u, ContentValues v) { return null; }
    public int delete(Uri u, String s, String[] a) { return 0; }
    public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
