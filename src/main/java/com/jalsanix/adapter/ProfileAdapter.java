/*
 * Shows a photo list as rows of three thumbnails, with an optional footer as the last row.
 * setPhotos replaces the list and setShowFooter toggles the footer, and both refresh the list
 * view. Each cell downloads its thumbnail through Request.getBinaryResource and stores the URL in
 * the ImageView's tag. Replies and progress reports for a URL the cell no longer holds are
 * ignored. The progress listener grows the image's scale from 0 toward 1, and a finished download
 * sets it to 1.
 */
package com.jalsanix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalsanix.R;
import com.jalsanix.activity.FollowActivity;
import com.jalsanix.app.FollowApp;
import com.jalsanix.dto.Photo;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;
import com.sydaro.connect.SimpleListener;
import com.sydaro.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends BaseAdapter{

    private Context context;

    private List<Photo> photos = new ArrayList<Photo>();

    /**
     * One footer view is shared for the adapter's whole life. Its "footer" tag lets getView tell
     * it apart from a row view when the list hands it back for reuse.
     */
    private View footer;

    private boolean showFooter = true;

    public ProfileAdapter(Context context){
        this.context = context;
        prepareFooter();
    }

    private void prepareFooter(){
        // The context must be both an Activity and a FollowActivity; otherwise these casts throw
        // ClassCastException. The footer is 40dp tall.
        footer = ((Activity)context).getLayoutInflater().inflate(R.layout.profile_list_footer, null);
        footer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ((FollowActivity)context).dp2px(40)));
        footer.setTag("footer");
    }

    public void setPhotos(List<Photo> items){
        photos.clear();
        photos.addAll(items);
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean show){
        showFooter = show;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Gives full rows, plus one partial row, plus the footer. Example: 7 photos with the
        // footer on gives 7/3 = 2 full rows, 1 partial row for the leftover photo, and 1 footer,
        // so 4. No photos and no footer gives 0.
        return ((photos.size() % 3 > 0) ? 1 : 0) + (showFooter ? 1 : 0) + photos.size() / 3;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The footer is only ever the last position, and only while showFooter is true.
        if (position == getCount() - 1 && showFooter){
            return footer;
        } else {
            ContentHolder holder = null;

            // A recycled footer carries the string tag rather than a ContentHolder, so it can't be
            // reused as a row and a fresh row is inflated instead.
            if (view == null || view.getTag().equals("footer")) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.profile_list_item, null);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (FollowApp.getDisplayWidth() - ((FollowActivity)context).dp2px(6)) / 3);
                view.setLayoutParams(layoutParams);
                holder = new ContentHolder(view);
                view.setTag(holder);
            } else {
                holder = (ContentHolder)view.getTag();
                // A reused row is blanked and shrunk to scale 0, so the previous photos don't show
                // while the new ones load.
                clearHolder(holder);
            }
            // Row p shows photos 3p, 3p+1 and 3p+2. Row 2, for example, covers indexes 6, 7 and 8.
            int photoIndex = position * 3;
            initItemForPosition(holder.first, photoIndex);
            initItemForPosition(holder.second, photoIndex + 1);
            initItemForPosition(holder.third, photoIndex + 2);
            return view;
        }
    }

    private void clearHolder(ContentHolder holder){
        holder.first.setImageBitmap(null);
        holder.first.setScaleX(0);
        holder.first.setScaleY(0);
        holder.second.setImageBitmap(null);
        holder.second.setScaleX(0);
        holder.second.setScaleY(0);
        holder.third.setImageBitmap(null);
        holder.third.setScaleX(0);
        holder.third.setScaleY(0);
    }

    private void initItemForPosition(final ImageView image, int position){
        // In a partial last row, the cells past the end of the list turn INVISIBLE rather than
        // GONE, so the row keeps its three slots.
        if (position >= photos.size()) {
            if (image.getVisibility() != View.INVISIBLE){
                image.setVisibility(View.INVISIBLE);
            }
        } else {
            if (image.getVisibility() != View.VISIBLE){
                image.setVisibility(View.VISIBLE);
            }
            final Photo photo = photos.get(position);
            loadImage(image, photo.getThumbnail());
        }
    }

    private void loadImage(final ImageView image, final String url){
        // The tag records the URL this cell wants now. Both callbacks compare against it, because
        // the view may be rebound before the download finishes.
        image.setTag(url);
        Request.getBinaryResource(url, new RequestCallback() {
            @Override
            public void onSuccess(Response response) {
                // The bitmap is applied only if the reply matches the cell's current URL and isn't
                // a thumb result. It is then shown at full scale.
                if (response.getTag().equals(image.getTag()) && !response.isResultAThumb()) {
                    image.setImageBitmap(response.getBitmap());
                    image.setScaleX(1);
                    image.setScaleY(1);
                }
            }

            @Override
            public void onError(MobbError error) {
                MyLog.e(context, error.getMessage());
            }
        }, new SimpleListener() {
            // The listener keeps its own copy of the URL to compare with the image's current tag.
            String tag = url;
            @Override
            public void perform(Object... params) {
                if (image.getTag().equals(tag)) {
                    // params[1] is read as an Integer and divided by 100; a value of 50 scales the
                    // image to half size.
                    image.setScaleX(((Integer) params[1]) / 100f);
                    image.setScaleY(((Integer) params[1]) / 100f);
                }
            }
        });
    }


    /**
     * Caches the three cell ImageViews of one row, so a recycled row skips the findViewById
     * lookups.
     */
    static class ContentHolder {
        ImageView first;
        ImageView second;
        ImageView third;

        public ContentHolder(View convertView) {
            first = (ImageView) convertView.findViewById(R.id.first);
            second = (ImageView) convertView.findViewById(R.id.second);
            third = (ImageView) convertView.findViewById(R.id.third);
        }
    }
}
