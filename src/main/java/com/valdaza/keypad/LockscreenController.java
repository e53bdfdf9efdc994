/*
 * Builds the slide page once per instance and keeps it in step with the notification listener
 * service through intents and a broadcast. The constructor inflates the layout and wires the clear
 * button, the slide row and the shimmer animation. It then registers a receiver for list updates
 * and asks the service to rebind and to send the current list. Each update replaces the shown rows
 * and shownKeys together, so the clear button sends the keys on screen. destroy unregisters the
 * receiver and stops the endless animation.
 */
package com.valdaza.keypad;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.app.optimizer.gradient.ShaderTranslator;
import com.valdaza.os8.keypad.R;

import java.util.ArrayList;

/**
 * The slide page of the lock screen: the notifications broadcast by NotificationLisenerIOSService
 * and a slide-to-unlock row with a shimmering label.
 */
public class LockscreenController {
    private final Context context;
    private final View view;
    private final View notificationArea;
    private final LinearLayout notificationList;
    private final TextView label;
    private final ShaderTranslator shaderTranslator;
    private final ValueAnimator shimmer;
    /**
     * Keys of the notifications now shown, sent by the clear control.
     */
    private final ArrayList<String> shownKeys = new ArrayList<String>();
    /**
     * Set to null by destroy, which is how a second destroy call skips unregistering.
     */
    private BroadcastReceiver receiver;

    public LockscreenController(final Context context, final UnlockListener listener) {
        this.context = context;
        // Inflated with no parent; the caller places the view that getView returns.
        view = LayoutInflater.from(context).inflate(R.layout.activity_unlock_slide, null);
        notificationArea = view.findViewById(R.id.notification_area);
        notificationList = (LinearLayout) view.findViewById(R.id.notification_list);

        view.findViewById(R.id.clear_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NotificationLisenerIOSService.class);
                intent.putStringArrayListExtra("com.valdaza.os8.keypad.deletenotification",
                        new ArrayList<String>(shownKeys));
                context.startService(intent);
            }
        });

        // The label and a blank space are each one screen wide, so the row can be slid by one
        // screen; at the end of the row it unlocks.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        label = (TextView) view.findViewById(R.id.slide_label);
        label.getLayoutParams().width = width;
        view.findViewById(R.id.slide_space).getLayoutParams().width = width;
        final LockHomeHorizontalScrollView slideRow =
                (LockHomeHorizontalScrollView) view.findViewById(R.id.slide_row);
        slideRow.setScrollViewListener(new LockHomeHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(LockHomeHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
            }

            @Override
            public void onFling() {
            }

            @Override
            public void onScrollEnded() {
                // The largest scrollX is the child's width minus the row's. For example, a
                // 2160-pixel child in a 1080-pixel row unlocks at a scrollX of 1080 or more, and
                // anything short of that only springs back.
                if (slideRow.getScrollX() >= slideRow.getChildAt(0).getWidth() - slideRow.getWidth()) {
                    listener.onUnlock();
                }
                // Back to the start either way, so the label is there when the page shows again.
                slideRow.setAutoScrollReturning(true);
                slideRow.smoothScrollTo(0, 0);
                slideRow.setAutoScrollReturning(false);
            }
        });

        // A light band a quarter of the screen wide sweeps across the label.
        LinearGradient gradient = new LinearGradient(0, 0, width / 4f, 0,
                new int[]{0xFF888888, 0xFFFFFFFF, 0xFF888888}, null, Shader.TileMode.CLAMP);
        shaderTranslator = new ShaderTranslator(gradient);
        // The offset runs from -width/8 to width/2, for example -135 to 540 on a 1080-pixel
        // screen. It repeats every 2 seconds without end, which is why destroy must cancel it.
        shimmer = ValueAnimator.ofFloat(-width / 8f, width / 2f);
        shimmer.setDuration(2000);
        shimmer.setRepeatCount(ValueAnimator.INFINITE);
        shimmer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Changing the paint does not redraw the view by itself, so invalidate is needed
                // for each frame to show.
                shaderTranslator.apply(label.getPaint(), true, (Float) animation.getAnimatedValue());
                label.invalidate();
            }
        });
        shimmer.start();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The list is read as a Serializable from a bundle nested in the intent.
                ArrayList<NotificationInfo> notifications = (ArrayList<NotificationInfo>) intent
                        .getBundleExtra("com.valdaza.os8.keypad.bunder")
                        .getSerializable("com.valdaza.os8.keypad.object");
                // The whole list is rebuilt on each broadcast. Without clearing rows and keys
                // first, a repeated update would show duplicates and send stale keys.
                notificationList.removeAllViews();
                shownKeys.clear();
                for (final NotificationInfo info : notifications) {
                    // Inflated against the list for its layout parameters, but added by addView
                    // below.
                    View row = LayoutInflater.from(context).inflate(R.layout.slide_notification_item,
                            notificationList, false);
                    ((TextView) row.findViewById(R.id.notification_title)).setText(info.title);
                    ((TextView) row.findViewById(R.id.notification_text)).setText(info.text);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a row hands its key to the listener with the flag set to
                            // true.
                            listener.onNotificationSelected(info.key, true);
                        }
                    });
                    notificationList.addView(row);
                    shownKeys.add(info.key);
                }
            }
        };
        // Registered on the stored context, so destroy unregisters it from that same context.
        context.registerReceiver(receiver, new IntentFilter("com.valdaza.os8.keypad.updatelist"));

        // Asks the listener to rebind in case the system has unbound it, then for the current list.
        Intent rebind = new Intent(context, NotificationLisenerIOSService.class);
        rebind.putExtra("com.valdaza.os8.keypad.rebind", true);
        context.startService(rebind);
        Intent getList = new Intent(context, NotificationLisenerIOSService.class);
        getList.putExtra("com.valdaza.os8.keypad.getlist", true);
        context.startService(getList);
    }

    public View getView() {
        return view;
    }

    public void setNotificationVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden area takes no space on the page.
        notificationArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * UnlockScreenActivity calls its own onDestroy before the system does, so this can run twice.
     */
    public void destroy() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        // Once cancelled, the animator sends no more updates, so the final apply call below is not
        // overwritten.
        shimmer.cancel();
        shaderTranslator.apply(label.getPaint(), false, 0);
    }
}
