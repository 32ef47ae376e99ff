/*
 * Shows the user's notifications in a list and lets them open one, swipe it away or clear them
 * all. The activity and the adapter share one list instance, and loadNotifications refills it in
 * place from the notification manager. The same method then shows or hides an empty-state view in
 * the container. Taps, swipes and the clear-all menu item set flags on entries by index and write
 * each one back through the manager. While the activity is resumed, a broadcast receiver reloads
 * the list whenever the update action arrives.
 */
package com.prinenor.indeemo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.adapters.NotificationsAdapter;
import com.prinenor.indeemo.manager.NotificationManager;
import com.prinenor.indeemo.models.TweekabooNotification;
import com.prinenor.indeemo.screens.reminders.activity.RemindersActivity;
import com.prinenor.indeemo.util.SwipeDismissRecyclerViewTouchListener;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends ActionBarActivitySpiced {
    private static final String TAG = "Notifications";
    private Toolbar toolbar;

    private RecyclerView recyclerView;

    private LinearLayoutManager llm;
    private RelativeLayout container;

    private NotificationManager notificationManager;

    private NotificationsAdapter adapter;
    private List<TweekabooNotification> notifications;

    /**
     * Reloads the whole list on each broadcast; it only hears broadcasts between the register in
     * onResume and the unregister in onPause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNotifications();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before anything else because loadNotifications, called at the end of onCreate,
        // reads from it.
        notificationManager = (NotificationManager)application.getManager(NotificationManager.class.getSimpleName());

        // The layout must be set before initUIComponents looks up views, and initUIComponents must
        // create the list and adapter before loadNotifications fills them.
        setContentView(R.layout.activity_notifications);
        initUIComponents();
        setUpDrawerAndToolbars();

        loadNotifications();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notifications, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }else if(id == R.id.action_clear_all){
            // Marks every loaded entry viewed and persists each one, then reloads so the list
            // holds whatever the manager returns afterwards; this branch then falls through to the
            // superclass call instead of returning true.
            for(int i=0; i < notifications.size(); i++){
                markAsReedNotificationAt(i);
            }
            loadNotifications();

        }

        return super.onOptionsItemSelected(item);
    }

    public void initUIComponents(){

        toolbar = findViewById(R.id.toolbar);

        recyclerView = findViewById(R.id.notifications);


        llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        // This list object is handed to the adapter, so every later change mutates it in place and
        // then notifies the adapter, rather than replacing it.
        notifications = new ArrayList<>();
        adapter = new NotificationsAdapter(notifications);
        recyclerView.setAdapter(adapter);

        container = findViewById(R.id.container);

        //Setup swipe to dismiss the notifications
        SwipeDismissRecyclerViewTouchListener swipeTouchListener = new
                SwipeDismissRecyclerViewTouchListener(recyclerView, new SwipeDismissRecyclerViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {

                        // Positions arrive highest first, so removing one index never shifts a
                        // lower index still waiting; e.g. {5, 2} removes index 5, and index 2
                        // still names the same entry. Both flags are persisted before the removal
                        // because the helpers look entries up by index.
                        for (int position : reverseSortedPositions) {
                            markAsReedNotificationAt(position);
                            removeNotificationAt(position);
                            notifications.remove(position);
                        }
                        // One full refresh after all removals; the empty view appears only when
                        // the last row is gone.
                        adapter.notifyDataSetChanged();
                        if(notifications.isEmpty()){
                            showEmpty();
                        }
                    }
                });

        recyclerView.setOnTouchListener(swipeTouchListener);
        recyclerView.setOnScrollListener(swipeTouchListener.makeScrollListener());



        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position comes from the click listener's getChildPosition call on
                        // the tapped row.
                        TweekabooNotification notification = notifications.get(position);
                        // An entry_id of 0 means nothing is opened, but the entry is still marked
                        // viewed below.
                        if(notification.entry_id != 0L){
                            if(notification.isCommentNotification()) {
                                Intent intent = new Intent(NotificationsActivity.this, MomentDetailActivity.class);
                                // The entry id sent to the detail screen is read from the tapped
                                // row's tag and cast to Long, not taken from the notification
                                // object.
                                intent.putExtra("entryId", (Long) view.getTag());
                                intent.putExtra("fromNotifications", true);
                                startActivity(intent);
                            } else if(notification.isReminderNotification()) {
                                Intent intent = RemindersActivity.Companion.makeRemindersIntent(NotificationsActivity.this, notification.alert, false);
                                startActivity(intent);
                            } else if(notification.isNewTaskReminderNotification()) {
                                Intent intent = RemindersActivity.Companion.makeRemindersIntent(NotificationsActivity.this, notification.alert, true);
                                startActivity(intent);
                            }
                        }

                        // Marks the entry viewed in every case, without reloading, so the row
                        // stays visible until the next loadNotifications, for example on returning
                        // to this screen.
                        markAsReedNotificationAt(position);
                    }
                })
        );

    }

    /**
     * The index must be valid in the current list. The in-memory entry is flagged first and then
     * written through the manager.
     */
    private void markAsReedNotificationAt(int i){
        notifications.get(i).isViewed = true;
        if(notifications.isEmpty()){
            showEmpty();
        }
        notificationManager.update(notifications.get(i));
    }

    /**
     * Flags and persists the entry only; the caller removes it from the list itself.
     */
    private void removeNotificationAt(int i){
        notifications.get(i).isDeleted = true;
        if(notifications.isEmpty()){
            showEmpty();
        }
        notificationManager.update(notifications.get(i));
    }


    /**
     * Turns touch streams into row taps. The gesture detector's onTouchEvent reports true only
     * when onSingleTapUp fires.
     */
    public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        GestureDetector mGestureDetector;
        private OnItemClickListener mListener;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener){
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // childView is null when the touch lands between or below rows, so no click is
            // reported.
            if(childView != null && mListener != null && mGestureDetector.onTouchEvent(e)){
                mListener.onItemClick(childView, view.getChildPosition(childView));
            }
            // Never intercepts, so scrolling and the swipe-to-dismiss listener still receive every
            // event.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    public interface OnItemClickListener{
        public void onItemClick(View view, int pos);
    }

    /**
     * Relies on initUIComponents having already assigned the toolbar.
     */
    public void setUpDrawerAndToolbars() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.activity_notifications));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    public void loadNotifications(){
        // Clear plus addAll keeps the instance the adapter holds, instead of assigning a new list.
        notifications.clear();
        notifications.addAll(notificationManager.getNotViewedNotifications());
        adapter.notifyDataSetChanged();
        if(notifications.isEmpty()){
            showEmpty();
        }else{
            hideEmpty();
        }
    }

    private void showEmpty(){

        // The id check stops repeated calls from stacking more copies of the empty layout.
        if(findViewById(R.id.no_notifications) == null){
            RelativeLayout empty = (RelativeLayout) getLayoutInflater().inflate(R.layout.no_notifications, null);
            container.addView(empty);
        }

    }

    private void hideEmpty(){

        if(findViewById(R.id.no_notifications) != null){
            // Removes every child of the container, not only the empty view.
            container.removeAllViews();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up changes made on other screens; on first launch the list is
        // therefore loaded twice, once in onCreate and once here.
        loadNotifications();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prinenor.tweekaboo.ACTION_UPDATE_NOTIFICATIONS");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        // Pairs with the register in onResume, so each resume has a matching unregister.
        unregisterReceiver(receiver);
        super.onPause();
    }
}
