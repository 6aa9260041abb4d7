/*
 * Plain JUnit tests, without Robolectric, of the helpers behind the forms and payments:
 * DistanceDTO's great-circle metres, LocationService.getCity, the ValidateUtil checks, PayResult
 * parsing and MD5.
 */
package com.mirafen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;
import com.mirafen.dto.DistanceDTO;
import com.mirafen.service.LocationService;

import org.junit.Test;

/** The rules the order forms, pricing, token and payment rest on. */
public class UtilRulesTest {

    @Test
    public void distanceIsTheGreatCircleInMetres() {
        DistanceDTO distance = new DistanceDTO();
        distance.setFrom(new LatLng(39.9055, 116.3976)); // 天安门
        // With only the start set the distance is 0, and setting the end to that same point gives
        // 0 again.
        assertEquals(0, distance.getDistance(), 0);
        distance.setTo(new LatLng(31.2397, 121.4998)); // 东方明珠
        // About 1069 km, allowed to be off by 2 km.
        assertEquals(1069000, distance.getDistance(), 2000);
        distance.setTo(new LatLng(39.9055, 116.3976));
        assertEquals(0, distance.getDistance(), 1e-6);
    }

    @Test
    public void cityIsTakenOutOfTheAddressForPricing() {
        // getCity keeps the part up to the first 市 after a province or region; an address without
        // 市 comes back whole, and null gives null.
        assertEquals("上海市", LocationService.getCity("上海市浦东新区世纪大道1号"));
        assertEquals("广州市", LocationService.getCity("广东省广州市天河区天河路208号"));
        assertEquals("南宁市", LocationService.getCity("广西壮族自治区南宁市青秀区"));
        assertEquals("浦东新区", LocationService.getCity("浦东新区"));
        assertNull(LocationService.getCity(null));
    }

    @Test
    public void mobilesAndNamesAreValidated() {
        assertTrue(ValidateUtil.isMobile("13800138000"));
        assertTrue(ValidateUtil.isMobile("19912345678"));
        // Mobiles need 11 digits starting with 1; here a second digit of 2 fails while 3 and 9
        // pass, and ten or twelve digits, a letter, empty and null all fail.
        for (String bad : new String[] {"12800138000", "1380013800", "138001380001", "1380013800a", "", null}) {
            assertFalse(bad, ValidateUtil.isMobile(bad));
        }
        assertTrue(ValidateUtil.isLetterOrChinese("张三"));
        assertTrue(ValidateUtil.isLetterOrChinese("LiSi"));
        // Names take only letters or Chinese; a digit, a space or a hyphen fails, as do empty and
        // null.
        for (String bad : new String[] {"张3", "Li Si", "张-三", "", null}) {
            assertFalse(bad, ValidateUtil.isLetterOrChinese(bad));
        }
    }

    @Test
    public void payResultIsReadFromTheSdkAnswer() {
        // Fields may come in any order, and the result keeps its inner quotes, semicolons and
        // braces; a null answer gives null fields.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"p\"&body=\"a;b={c}\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("partner=\"p\"&body=\"a;b={c}\"", paid.getResult());
        PayResult left = new PayResult("memo={用户中途取消};resultStatus={6001};result={}");
        assertEquals("6001", left.getResultStatus());
        assertEquals("用户中途取消", left.getMemo());
        assertNull(new PayResult(null).getResultStatus());
    }

    @Test
    public void md5IsLowerCaseHexOfTheUtf8Bytes() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.md5(""));
        // The second case checks that multi-byte text is hashed from its UTF-8 bytes.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.md5("中文"));
    }
}
