/*
 * Posts the app's status-bar notifications for follower changes and for data that has finished
 * loading, and records each one served through AnalyticUtils. Every notification opens
 * MainDrawerActivity with its numeric type in the "push" extra. getNotificationAnalyticsName maps
 * that type back to the analytics name. The readiness notices are skipped when the app's current
 * context is an InstActivity.
 */
package com.jalsanix.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalsanix.R;
import com.jalsanix.activity.MainDrawerActivity;
import com.sydaro.activity.InstActivity;
import com.sydaro.app.MobbApp;

public class NotificationUtil
{
    public static final String FOLLOWERS_LOST = "Followers lost";
    public static final String FOLLOWERS_GAINED = "Followers gained";
    public static final String ALL_INSIGHTS_READY = "All Insights ready";
    public static final String NEW_NINJA_PACKAGE = "New Ninja Package";
    public static final String POTENTIALS_READY = "Potentials ready";

    /**
     * Values sent in the "push" extra; each pairs with the name constant above for the same event.
     */
    public static final int FOLLOWER_LOST_TYPE = 1;
    public static final int ALL_INSIGHTS_READY_TYPE = 2;
    public static final int FOLLOWER_GAINED_TYPE = 3;
    public static final int NEW_NINJA_PACKAGE_TYPE = 4;
    public static final int POTENTIALS_READY_TYPE = 5;

    /**
     * Does nothing when count is zero. The string resource's <N> placeholder is replaced by the
     * count, and for a count of 1 the word "followers" becomes "follower"; a count of 3 keeps "3
     * followers".
     */
    public static void showFollowersNotification( Context ctx, boolean lost, int count )
    {
        if ( count != 0 )
        {
            String message;
            if( lost )
            {
                message = ctx.getString( R.string.unfollow_push ).replace( "<N>", "" + count );
            } else
            {
                message = ctx.getString( R.string.followers_gained_push ).replace( "<N>", "" + count );
            }
            if ( count == 1 ){
                message = message.replace( "followers", "follower" );
            }
            showNotification( ctx, message, lost ? FOLLOWER_LOST_TYPE : FOLLOWER_GAINED_TYPE );
            AnalyticUtils.trackAnalyticsNotificationServed( ctx, lost ? FOLLOWERS_LOST : FOLLOWERS_GAINED);
        }
    }

    public static void showAllInsightsReadyNotification( Context ctx )
    {
        if ( !( MobbApp.getContext() instanceof InstActivity ) )
        {
            showNotification( ctx, ctx.getString( R.string.all_data_loaded_notification ), ALL_INSIGHTS_READY_TYPE );
            AnalyticUtils.trackAnalyticsNotificationServed( ctx, ALL_INSIGHTS_READY);
        }
    }

    public static void showNewNinjaPackage( Context ctx )
    {
        if ( !( MobbApp.getContext() instanceof InstActivity ) )
        {
            showNotification( ctx, ctx.getString( R.string.new_ninja_package_push ), NEW_NINJA_PACKAGE_TYPE );
            AnalyticUtils.trackAnalyticsNotificationServed( ctx, NEW_NINJA_PACKAGE);
        }
    }

    /**
     * Uses notification id 0 and request code 0 every time. Each new notification therefore
     * replaces the one shown, and FLAG_UPDATE_CURRENT rewrites the pending intent's "push" extra
     * with the latest type.
     */
    private static void showNotification( Context ctx, String message, int type )
    {
        Intent notificationIntent = new Intent( ctx, MainDrawerActivity.class );
        notificationIntent.putExtra( "push", type );
        PendingIntent contentIntent = PendingIntent.getActivity( ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        Notification notification = new NotificationCompat.Builder( ctx ).
                setSmallIcon( R.drawable.ic_launcher ).
                setContentTitle( ctx.getString( R.string.push_title ) ).
                setContentText( message ).
                setContentIntent( contentIntent ).
                build();
        // Dismisses the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        final NotificationManager notificationManager = (NotificationManager) ctx.getSystemService( Context.NOTIFICATION_SERVICE );
        notificationManager.notify( 0, notification );
    }

    /**
     * Unknown type values fall back to the followers-lost name.
     */
    public static String getNotificationAnalyticsName( int notificationType )
    {
        switch( notificationType )
        {
            case FOLLOWER_LOST_TYPE:
                return FOLLOWERS_LOST;
            case ALL_INSIGHTS_READY_TYPE:
                return ALL_INSIGHTS_READY;
            case FOLLOWER_GAINED_TYPE:
                return FOLLOWERS_GAINED;
            case NEW_NINJA_PACKAGE_TYPE:
                return NEW_NINJA_PACKAGE;
            case POTENTIALS_READY_TYPE:
                return POTENTIALS_READY;
            default:
                return FOLLOWERS_LOST;
        }
    }

    /**
     * When the current context is an InstActivity, a toast is shown instead and no analytics event
     * is recorded.
     */
    public static void showPotentialsAreReadyNotification(Context ctx)
    {
        if ( !( MobbApp.getContext() instanceof InstActivity ) )
        {
            showNotification( ctx, ctx.getString( R.string.potentials_ready_notification ), POTENTIALS_READY_TYPE );
            AnalyticUtils.trackAnalyticsNotificationServed( ctx, POTENTIALS_READY);
        } else {
            MobbApp.showToast( ctx.getString( R.string.potentials_ready_toast ) );
        }
    }
}
