/*
 * Shows a waiting screen for a placed order: a chronometer counts elapsed time and a label counts
 * up helpers, shown as "N位". CountThread wakes every three seconds and, on a random even draw,
 * posts an empty message to CountHandler on the main looper, which advances the label. After one
 * chronometer minute a dialog sends the user to MyOrdersActivity. Cancelling asks for confirmation
 * and calls OrderService.cancelOrder, whose reply goes to CancelHandler. onDestroy interrupts the
 * thread and unregisters the receiver registered in onCreate.
 */
package com.mirafen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.dto.MsgDTO;
import com.mirafen.receiver.CloseOrderBroadcastReceiver;
import com.mirafen.service.OrderService;

public class OrderTraceActivity extends ActionBarActivity implements View.OnClickListener {
    private long orderId;
    private TextView count;
    private long orderCount;
    /**
     * Starts at 1, so the label reads 1位 before any message arrives.
     */
    private int currentCount = 1;
    private OrderService orderService = new OrderService();
    private Chronometer chronometer;
    private CountHandler countHandler;
    private CountThread countThread;
    private CloseOrderBroadcastReceiver broadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.activity_order_trace);
        ((TextView)findViewById(R.id.center_title)).setText("订单跟踪");

        ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this);

        Intent intent = getIntent();
        // Both extras default to 0. With a count of 0, currentCount 1 already exceeds it, so the
        // label never advances.
        this.orderId = intent.getExtras().getLong("orderId", 0L);
        this.orderCount = intent.getExtras().getLong("count", 0L);
        count = (TextView) findViewById(R.id.order_count);
        count.setText(String.format("%s位", currentCount));

        chronometer = (Chronometer)findViewById(R.id.chronometer);
        chronometer.start();
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The chronometer's default text is minutes:seconds, so a leading "01:" marks one
                // elapsed minute. Stopping it first keeps later ticks from opening more dialogs.
                if(chronometer.getText().toString().startsWith("01:")) {
                    chronometer.stop();
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderTraceActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("系统将在后台持续帮您呼叫附近帮友，您可以在“我的订单”中查看订单状态");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Finishing before starting MyOrdersActivity takes this screen off the
                            // back stack.
                            OrderTraceActivity.this.finish();
                            OrderTraceActivity.this.startActivity(new Intent(OrderTraceActivity.this, MyOrdersActivity.class));
                        }
                    });
                    builder.show();
                }
            }
        });
        // Bound to the main looper so handleMessage runs on the UI thread and may update the count
        // view, even though messages come from CountThread.
        countHandler = new CountHandler(this.getMainLooper());
        countThread = new CountThread();
        countThread.start();

        // Listens for the "CLOSE_ACTION_ORDER_TRACE" action for as long as this activity is alive;
        // the receiver gets the activity itself.
        broadcastReceiver = new CloseOrderBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_ACTION_ORDER_TRACE");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
            case R.id.btn_cancel:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确认取消该订单？")
                        .setCancelable(false).setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                orderService.cancelOrder(OrderTraceActivity.this, orderId, new CancelHandler());
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interrupt breaks the thread's sleep; the catch below then returns and ends the loop.
        countThread.interrupt();
        this.unregisterReceiver(broadcastReceiver);
    }

    public class CountThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Runs until onDestroy interrupts it. Once currentCount passes orderCount, it only sleeps.
            while (true) {
                // random lies in [1, 11), so intValue gives 1 to 10 and an even value comes up
                // half the time. For example, Math.random() 0.35 gives 4.5, then 4, which is even,
                // so a message is sent.
                Double random = 1 + Math.random() * 10;
                // 模拟帮友随机数，只要能被2整除，就发送消息
                if(random.intValue() % 2 == 0 && currentCount <= orderCount) {
                    countHandler.sendMessage(new Message());
                }
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    Log.e("OrderTraceActivity", e.getMessage(), e);
                    // Returning is the only way out of the loop.
                    return;
                }
            }
        }
    }

    public class CountHandler extends Handler {
        public CountHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(currentCount <= orderCount) {
                // Post-increment shows the value before raising it. With orderCount 3, messages
                // show 1位, 2位 and 3位, currentCount then reaches 4, and later messages change
                // nothing.
                count.setText(String.format("%s位", currentCount++));
            }
        }
    }

    public class CancelHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            MsgDTO msgDTO = (MsgDTO) data.getSerializable("MSG_KEY");
            // A code of 0 shows the server message and keeps the screen open. Any other code
            // confirms cancellation and closes it.
            if(msgDTO.getCode() == 0) {
                Toast.makeText(OrderTraceActivity.this, msgDTO.getMsg(),Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(OrderTraceActivity.this, "订单已取消",Toast.LENGTH_LONG).show();
                OrderTraceActivity.this.finish();
            }
        }
    }
}
