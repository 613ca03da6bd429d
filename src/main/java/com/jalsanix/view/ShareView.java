/*
 * Builds a swipeable gallery of share images, each drawn by a Sharing generator and shown both as
 * a large pager page and as a small thumbnail below it. init must be called once after
 * construction: it inflates the layout, reads the user's rating, wires the pager, share button and
 * up to five thumbnails, and then creates one page per index. The Mode decides which generator
 * fills each page. Every generator first gets a 1x1 placeholder and later replaces it through a
 * callback. The arrays shareImages, sharePreviews, bigPreviews and sharingNames are all indexed by
 * page number.
 */
package com.jalsanix.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsanix.R;
import com.jalsanix.activity.FollowActivity;
import com.jalsanix.activity.ShareActivity;
import com.jalsanix.sharing.ActiveFollowers;
import com.jalsanix.sharing.FriendsRating;
import com.jalsanix.sharing.MyRating;
import com.jalsanix.sharing.PerfectMatch;
import com.jalsanix.sharing.Sharing;
import com.jalsanix.sharing.TopLikers;
import com.jalsanix.util.AnalyticUtils;
import com.jalsanix.util.InstagramUtils;
import com.sydaro.activity.InstActivity;
import com.sydaro.app.MobbApp;
import com.sydaro.util.MyLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShareView extends FrameLayout
{
    private ViewPager viewPager;
    private Mode mode;
    private int pageCount;
    /**
     * Page views are built once by createPages and kept here, so the adapter re-adds the same view
     * objects instead of inflating new ones.
     */
    private List<View> pages;
    private RatingAdapter adapter;
    /**
     * Bitmap to share for each page: a 1x1 placeholder until its generator calls back, then the
     * generated image.
     */
    private Bitmap[] shareImages;
    /**
     * Passed as a float to MyRating. It stays 0.0 if reading it throws SQLException.
     */
    private double myRating;
    private ImageView[] sharePreviews;
    /**
     * Large preview layout per page; this is the view the pager actually shows for that index.
     */
    private View[] bigPreviews;
    /**
     * Label per page, sent to analytics with every share.
     */
    private String[] sharingNames;

    public enum Mode
    {
        ALL, RATING, LIKERS, PERFECT_MATCH, ACTIVE_FOLLOWERS
    }

    private static final String SHARING_MY_RATING = "My Rating";
    private static final String SHARING_FRIENDS_RATING = "Friends Rating";
    private static final String SHARING_MOST_ACTIVE_FOLLOWERS = "Most Active Followers";
    private static final String SHARING_PERFECT_MATCH = "Perfect Match";
    private static final String SHARING_TOP_LIKERS = "Top Likers";

    public ShareView(Context context)
    {
        super(context);
    }

    public ShareView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * The order matters. getMyRating runs before createPages because the My Rating page reads
     * myRating. initControls runs before createPages because it allocates the arrays that
     * createPreviewItem and the prepare methods write into. The context is cast to FollowActivity
     * and Activity elsewhere, so it must be a FollowActivity.
     */
    public void init(Mode mode, int pageCount)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.share_view, this, true);
        this.mode = mode;
        this.pageCount = pageCount;
        getMyRating();
        initControls();
        createPages();
        sizeViewPager();
        AnalyticUtils.openSharingScreen(getContext() instanceof ShareActivity);
    }

    private void createPages()
    {
        pages = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++)
        {
            pages.add(createPreviewItem(i));
        }
    }

    /**
     * Casts the context to FollowActivity and asks its app for the stored rating. A SQLException
     * is only logged, leaving myRating at its previous value.
     */
    private void getMyRating()
    {
        try
        {
            myRating = ((FollowActivity) getContext()).getFollowApp().getNinjaPackage().getMyRating();
        }
        catch (SQLException e)
        {
            MyLog.e(this, e.getMessage());
        }
    }

    /**
     * Makes the pager a square as wide as the screen, pushed down by 48dp.
     */
    private void sizeViewPager()
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels);
        params.setMargins(0, InstActivity.dp2px(48), 0, 0);
        viewPager.setLayoutParams(params);
    }

    private void initControls()
    {
        sharingNames = new String[pageCount];
        viewPager = (ViewPager) findViewById(R.id.shareVewPager);
        // Keeps the highlighted thumbnail in step when the user swipes between pages.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                selectPreview(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer()
        {
            @Override
            public void transformPage(View page, float position)
            {
                // side pages shrink, tilt and drop down as they move away from the center
                float scaleX = 1;
                float rotation = 0;
                float translateY = 0;
                // Worked example for a page half a step to the right (position 0.5): scale = 0.5 +
                // 0.5 * 0.5 = 0.75, rotation = 30 degrees. One full step away (position 1) gives
                // scale 0.5 and rotation 60. Pages on the left mirror this with negative rotation.
                if (position > 0)
                {
                    scaleX = 0.5f + (1 - position) * 0.5f;
                    rotation = 60 * position;
                    // The drop equals the height lost by scaling, times the distance from centre,
                    // times 1.2. At position 0.5 that is (h - 0.75h) * 0.5 * 1.2 = 0.15h, and at
                    // position 1 it is 0.6h.
                    translateY = (page.getHeight() - page.getHeight() * scaleX) * (position) * 1.2f;
                }
                else if (position < 0)
                {
                    scaleX = 0.5f + (1 + position) * 0.5f;
                    rotation = 60 * position;
                    translateY = (page.getHeight() - page.getHeight() * scaleX) * (-position) * 1.2f;
                }
                page.setScaleX(scaleX);
                page.setScaleY(scaleX);
                page.setRotation(rotation);
                page.setTranslationY(translateY);
            }
        });

        adapter = new RatingAdapter();
        // With a limit of 5, a pager of up to five pages keeps every page attached, so the
        // transformer keeps positioning all of them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);
        sharePreviews = new ImageView[pageCount];
        bigPreviews = new View[pageCount];
        shareImages = new Bitmap[pageCount];
        findViewById(R.id.shareButton).setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Shows a wait toast instead of sharing while the current page's slot is still
                // null. Otherwise the bitmap goes to InstagramUtils.shareImage and the page's
                // sharingName is logged.
                if (shareImages[viewPager.getCurrentItem()] == null)
                {
                    MobbApp.showToast(getContext().getString(R.string.please_wait));
                    return;
                }
                InstagramUtils.shareImage(getContext(), shareImages[viewPager.getCurrentItem()]);
                AnalyticUtils.shareImage(getContext() instanceof ShareActivity,sharingNames[viewPager.getCurrentItem()]);
            }
        });

        // The layout holds five fixed thumbnails. Slots below pageCount are wired, and the
        // remaining ones are hidden with GONE. For example, pageCount 2 keeps thumbnails 1 and 2
        // and hides 3 to 5.
        sharePreviews[0] = (ImageView) findViewById(R.id.sharePreview1);
        if (pageCount > 1)
        {
            sharePreviews[1] = (ImageView) findViewById(R.id.sharePreview2);
        }
        else
        {
            findViewById(R.id.sharePreview2).setVisibility(View.GONE);
        }
        if (pageCount > 2)
        {
            sharePreviews[2] = (ImageView) findViewById(R.id.sharePreview3);
        }
        else
        {
            findViewById(R.id.sharePreview3).setVisibility(View.GONE);
        }

        if (pageCount > 3)
        {
            sharePreviews[3] = (ImageView) findViewById(R.id.sharePreview4);
        }
        else
        {
            findViewById(R.id.sharePreview4).setVisibility(View.GONE);
        }

        if (pageCount > 4)
        {
            sharePreviews[4] = (ImageView) findViewById(R.id.sharePreview5);
        }
        else
        {
            findViewById(R.id.sharePreview5).setVisibility(View.GONE);
        }

        for (int i = 0; i < sharePreviews.length; i++)
        {
            final int previewIndex = i;
            // Tapping a thumbnail jumps the pager to that page and highlights the thumbnail at
            // once, without waiting for onPageSelected.
            sharePreviews[i].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    viewPager.setCurrentItem(previewIndex);
                    selectPreview(previewIndex);
                }
            });
        }
        sharePreviews[0].setSelected(true);
    }

    /**
     * Exactly one thumbnail ends up selected, the one at index. An index outside the array leaves
     * all of them unselected.
     */
    private void selectPreview(int index)
    {

        for (int i = 0; i < sharePreviews.length; i++)
        {
            if (i == index)
            {
                sharePreviews[index].setSelected(true);
            }
            else
            {
                sharePreviews[i].setSelected(false);
            }
        }
    }

    /**
     * Inflates the big preview with no parent, because the adapter adds it to the pager later. It
     * then chooses a generator from mode and page index. In ALL mode, pages 0 to 4 map in turn to
     * my rating, friends rating, active followers, perfect match (user 0) and top likers.
     */
    private View createPreviewItem(int i)
    {
        bigPreviews[i] = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.sharing_preview_item, null);


        String sharingName = "";
        switch (mode)
        {
            case ALL:

                switch (i)
                {
                    case 0:
                        sharingName = SHARING_MY_RATING;
                        prepareMyRatingSharing(0);
                        break;
                    case 1:
                        sharingName = SHARING_FRIENDS_RATING;
                        prepareFriendRatingSharing(1);
                        break;
                    case 2:
                        sharingName = SHARING_MOST_ACTIVE_FOLLOWERS;
                        prepareActiveFollowersSharing(2);
                        break;
                    case 3:
                        sharingName = SHARING_PERFECT_MATCH;
                        preparePerfectMatchSharing(3, 0);
                        break;
                    case 4:
                        sharingName = SHARING_TOP_LIKERS;
                        prepareLikersMatchSharing(4);
                        break;
                }
                break;
            // In RATING mode, page 0 is my rating and any other page writes the friends rating
            // into slot 1.
            case RATING:

                if (i == 0)
                {
                    sharingName = SHARING_MY_RATING;
                    prepareMyRatingSharing(0);
                }
                else
                {
                    sharingName = SHARING_FRIENDS_RATING;
                    prepareFriendRatingSharing(1);
                }
                break;
            // LIKERS and ACTIVE_FOLLOWERS fill slot 0 only.
            case LIKERS:

                sharingName = SHARING_TOP_LIKERS;
                prepareLikersMatchSharing(0);
                break;
            // The page slot and the user index are the same number, so page k shows the match for
            // user k.
            case PERFECT_MATCH:

                sharingName = SHARING_PERFECT_MATCH;
                for (int userIndex = 0; userIndex < pageCount; userIndex++)
                {
                    preparePerfectMatchSharing(userIndex, userIndex);
                }
                break;
            case ACTIVE_FOLLOWERS:

                sharingName = SHARING_MOST_ACTIVE_FOLLOWERS;
                prepareActiveFollowersSharing(0);
                break;
        }

        // redrawView shows whatever the slot holds at this moment, usually the placeholder. The
        // generator callback redraws the page again once the real bitmap exists.
        sharingNames[i] = sharingName;
        redrawView(i);

        return bigPreviews[i];
    }

    private void prepareLikersMatchSharing(final int index)
    {
        // The placeholder keeps shareImages[index] non-null before the generator delivers, so
        // redrawView and the share button have a bitmap to use.
        shareImages[index] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        TopLikers tl = new TopLikers((FollowActivity) getContext());
        tl.setOnBitmapCreatedListener(new Sharing.OnBitmapCreatedListener()
        {

            @Override
            public void onCreated(Bitmap bitmap)
            {
                // The callback replaces the slot and refreshes both the thumbnail and the big
                // preview for the same index. The other four prepare methods follow this same
                // pattern with a different generator.
                shareImages[index] = bitmap;
                sharePreviews[index].setImageBitmap(bitmap);
                redrawView(index);

            }
        });
        tl.createBitmap();

    }

    private void prepareFriendRatingSharing(final int index)
    {
        shareImages[index] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        FriendsRating fr = new FriendsRating((FollowActivity) getContext());
        fr.setOnBitmapCreatedListener(new Sharing.OnBitmapCreatedListener()
        {

            @Override
            public void onCreated(Bitmap bitmap)
            {
                shareImages[index] = bitmap;
                sharePreviews[index].setImageBitmap(bitmap);
                redrawView(index);

            }
        });
        fr.createBitmap();

    }

    private void prepareMyRatingSharing(final int index)
    {
        shareImages[index] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // myRating must already be loaded here, which is why init calls getMyRating first.
        MyRating mr = new MyRating((FollowActivity) getContext(), (float) myRating);
        mr.setOnBitmapCreatedListener(new Sharing.OnBitmapCreatedListener()
        {

            @Override
            public void onCreated(Bitmap bitmap)
            {
                shareImages[index] = bitmap;
                sharePreviews[index].setImageBitmap(bitmap);
                redrawView(index);
            }
        });
        mr.createBitmap();

    }

    private void prepareActiveFollowersSharing(final int index)
    {
        shareImages[index] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        ActiveFollowers af = new ActiveFollowers((FollowActivity) getContext());
        af.setOnBitmapCreatedListener(new Sharing.OnBitmapCreatedListener()
        {
            @Override
            public void onCreated(Bitmap bitmap)
            {
                shareImages[index] = bitmap;
                sharePreviews[index].setImageBitmap(bitmap);
                redrawView(index);
            }
        });

        af.createBitmap();
    }

    private void preparePerfectMatchSharing(final int index, final int userIndex)
    {
        shareImages[index] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // userIndex selects which match the generator draws, while index selects the slot it
        // fills.
        PerfectMatch pm = new PerfectMatch((FollowActivity) getContext(), userIndex);
        pm.setOnBitmapCreatedListener(new Sharing.OnBitmapCreatedListener()
        {

            @Override
            public void onCreated(Bitmap bitmap)
            {
                shareImages[index] = bitmap;
                sharePreviews[index].setImageBitmap(bitmap);
                redrawView(index);
            }
        });
        pm.createBitmap();

    }

    /**
     * Copies the page's current bitmap into both the big preview image and the thumbnail, and
     * makes the big image visible.
     */
    private void redrawView(int i)
    {
        ImageView imageView = (ImageView) bigPreviews[i].findViewById(R.id.sharePreviewBig);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(shareImages[i]);
        sharePreviews[i].setImageBitmap(shareImages[i]);
    }

    /**
     * Serves the prebuilt views from pages. The view itself is the key object returned to the
     * pager, which is why isViewFromObject compares by equals.
     */
    private class RatingAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Adds the cached view for this position and returns that same view as the page key.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Only detaches the view. It stays in pages, so instantiateItem can add it back later.
            container.removeView((View) object);
        }
    }
}
