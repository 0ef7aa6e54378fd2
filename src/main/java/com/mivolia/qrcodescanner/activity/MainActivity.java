/*
 * Hosts the app's single main screen: a navigation drawer whose rows switch between fragments
 * shown in one container, with one back stack of fragments kept per drawer entry. onCreate builds
 * the drawer, fills the stacks and row list, and binds the adapter, which ends by showing the Scan
 * fragment. mCurrent names the stack whose fragment is on screen; pushFragments and popFragments
 * swap the container, and the back handling walks a stack down, then returns to Scan, then leaves.
 * The gallery entry checks storage permission, picks an image, decodes it with ZXing, saves the
 * result to the database and opens a Detail fragment. An interstitial ad is shown before the
 * Settings screen when one is loaded.
 */
package com.mivolia.qrcodescanner.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.Decoder;
import com.mivolia.qrcodescanner.DatabaseHelper;
import com.mivolia.qrcodescanner.R;
import com.mivolia.qrcodescanner.fragments.About;
import com.mivolia.qrcodescanner.fragments.BaseFragment;
import com.mivolia.qrcodescanner.fragments.Detail;
import com.mivolia.qrcodescanner.fragments.History;
import com.mivolia.qrcodescanner.fragments.Scan;
import com.mivolia.qrcodescanner.fragments.Settings;
import com.mivolia.qrcodescanner.model.Navigation;
import com.mivolia.qrcodescanner.model.QR;
import com.mivolia.qrcodescanner.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class MainActivity extends BaseActivity {

    /**
     * Used by imagedetails to store each barcode decoded from a gallery image.
     */
    DatabaseHelper databaseHelper;
    /**
     * Row order must match the position switch in ItemViewHolder.onClick: 0 scan, 1 gallery, 2
     * history, 3 settings, 4 share, 5 rate, 6 about, 7 privacy.
     */
    ArrayList<Navigation> navigationlist = new ArrayList<>();
    RecyclerView recyclerView;
    NavigationAdapter navigationAdapter;
    DrawerLayout drawer;
    /**
     * Keys are created only in navigationitem, so looking up any other key returns null and the
     * call made on it next would throw.
     */
    public HashMap<String, Stack<Fragment>> mStacks;
    /**
     * Empty until startFragment sets it to NAV_SCAN; every back and drawer decision reads it.
     */
    public String mCurrent = "";

    private static final int PICK_FROM_FILE = 1;
    /**
     * Loaded once in onCreate and requested again from the Settings listener each time an ad
     * closes.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Shared by both storage permission requests, so either grant reaches the same branch of
     * onRequestPermissionsResult.
     */
    private final static int READEXTERNALSTORAGE = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = (RecyclerView) findViewById(R.id.rvnavigation);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the drawer to the toolbar's menu icon; syncState makes the icon match
        // the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        databaseHelper = new DatabaseHelper(getApplicationContext());
        // Must run before SetAdapter, because SetAdapter ends in startFragment, which pushes onto
        // the NAV_SCAN stack created here.
        navigationitem();
        SetAdapter();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        // The first ad request starts now so an ad may be ready by the time Settings is chosen.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; otherwise the fragment-aware overload runs
        // with no bundle.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            onBackPressed(null);
        }
    }

    /**
     * Appends to navigationlist without clearing it, so calling this twice would duplicate every
     * drawer row while resetting all stacks.
     */
    public void navigationitem() {
        mStacks = new HashMap<String, Stack<Fragment>>();
        mStacks.put(Constant.NAV_SCAN, new Stack<Fragment>());
        mStacks.put(Constant.NAV_GALLERY, new Stack<Fragment>());
        mStacks.put(Constant.NAV_HISTORY, new Stack<Fragment>());
        mStacks.put(Constant.NAV_SETTING, new Stack<Fragment>());
        mStacks.put(Constant.NAV_SHARE, new Stack<Fragment>());
        mStacks.put(Constant.NAV_RATE, new Stack<Fragment>());
        mStacks.put(Constant.NAV_ABOUT, new Stack<Fragment>());
        mStacks.put(Constant.NAV_PRIVACY, new Stack<Fragment>());
        navigationlist.add(new Navigation(getString(R.string.nav_scan), R.drawable.ic_menu_scan));
        navigationlist.add(new Navigation(getString(R.string.nav_gallery), R.drawable.ic_menu_gallery));
        navigationlist.add(new Navigation(getString(R.string.nav_history), R.drawable.ic_menu_history));
        navigationlist.add(new Navigation(getString(R.string.nav_setting), R.drawable.ic_menu_setting));
        navigationlist.add(new Navigation(getString(R.string.nav_share), R.drawable.ic_menu_share));
        navigationlist.add(new Navigation(getString(R.string.nav_rate), R.drawable.ic_menu_rate));
        navigationlist.add(new Navigation(getString(R.string.nav_about), R.drawable.ic_menu_about));
        navigationlist.add(new Navigation(getString(R.string.nav_privacy), R.drawable.ic_security_black_24dp));
    }

    /**
     * Records the fragment on the tag's stack only when addToStack is true, but always replaces
     * the container with it, so the screen can show a fragment that is not on top of its stack.
     */
    public void pushFragments(String tag, Fragment fragment, int isAnimation, boolean addToStack) {
        if (addToStack)
            mStacks.get(tag).push(fragment);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        // Keeps this fragment instance across configuration changes.
        fragment.setRetainInstance(true);
        ft.replace(android.R.id.tabcontent, fragment);
        // Allowing state loss lets this run from the delayed handler or an ad callback after state
        // was saved, at the price of the change possibly being dropped on restore.
        ft.commitAllowingStateLoss();
    }

    //    SetAdapter
    public void SetAdapter() {
        navigationAdapter = new NavigationAdapter(navigationlist);
        recyclerView.setAdapter(navigationAdapter);
        // One vertical column, so the staggered grid lays rows out like a plain list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Binding the adapter also opens the first screen through this call.
        setNavigationDrawer();
    }

    public void setNavigationDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        startFragment();
    }
    private void startFragment() {
        mCurrent = Constant.NAV_SCAN;
        // Pushed onto its stack so the back logic later finds exactly one element there and leaves
        // the app instead of popping.
        pushFragments(mCurrent, new Scan(), 1, true);
    }

    /**
     * Order of checks: the top fragment may consume the press; otherwise a stack of two or more
     * pops, a single-element stack on another tab returns to Scan, and on Scan the activity
     * handles it. Example: History stack [History, Detail] pops to History; the next press finds
     * size 1 and switches to Scan; the next leaves. Nothing happens while isDisableBack is set.
     */
    public void onBackPressed(Bundle bundle) {
        Log.e("MainActivity", "mCurrentTab " + mCurrent + " size " + mStacks.get(mCurrent).size());
        if (!isDisableBack) {
            try {
                // An empty stack makes lastElement throw, and a top fragment that is not a
                // BaseFragment fails the cast; either lands in the catch, which falls back to the
                // default back handling.
                if (!((BaseFragment) mStacks.get(mCurrent).lastElement()).onBackPressed()) {
                    if (mStacks.get(mCurrent).size() < 2) {
                        if (mCurrent != Constant.NAV_SCAN) {
                            mCurrent = Constant.NAV_SCAN;
                            // A new Scan is shown without being pushed, so the scan stack keeps
                            // its original single element.
                            if (mStacks.get(mCurrent).size() > 0) {
                                pushFragments(mCurrent, new Scan(), 0, false);
                            } else {
                                pushFragments(mCurrent, new Scan(), 1, false);
                            }
                        } else {
                            // On Scan with nothing to pop, the default handling finishes the
                            // activity.
                            super.onBackPressed();
                        }
                    } else {
                        popFragments(bundle);
                    }
                }

            } catch (Exception e1) {
                Log.e("BackPressed", e1.toString());
                super.onBackPressed();
            }
        }
    }

    /**
     * Precondition: the current stack holds at least two fragments, as onBackPressed checks;
     * otherwise elementAt throws. The same instance below the top is shown again, with the bundle
     * as its new arguments.
     */
    public void popFragments(Bundle bundle) {
        /*
         * Select the second last fragment in current tab's stack.. which will
		 * be shown after the fragment transaction given below
		 */
        Fragment fragment = mStacks.get(mCurrent).elementAt(mStacks.get(mCurrent).size() - 2);

        /* pop current fragment from stack.. */
        mStacks.get(mCurrent).pop();

        /*
         * We have the target fragment in hand.. Just show it..
		 */
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        fragment.setArguments(bundle);
        ft.replace(android.R.id.tabcontent, fragment);
        // A plain commit, unlike pushFragments, so this must run before the activity saves its
        // state.
        ft.commit();
    }

    public void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        try {
            // Closes every drawer; any failure is only logged.
            drawer.closeDrawers();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void share() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
        // The shared text is the share_data string followed by a store page link built from this
        // package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_data) + " http://play.google.com/store/apps/details?id=" + getPackageName());
        try {
            // A chooser is shown each time; if no app can receive the text, the exception is only
            // logged.
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.sharewith)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void rate() {
        // The market scheme opens an installed store app first; the web-page fallback below is not
        // wrapped in its own try.
        final Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    /**
     * Copies every pixel into one int array of width times height entries (a 1000 by 800 image
     * gives 800,000), wraps it as a luminance source and decodes it with a reader that tries all
     * supported formats; imagedetails treats a null result as failure.
     */
    public Result getFromBitmap(Bitmap bitmap) {
        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), data);
        Reader reader = new MultiFormatReader();

        Decoder decoder = new Decoder(reader);
        return decoder.decode(source);
    }

    private void scanfromgallery() {
        // The pick result comes back through onActivityResult under PICK_FROM_FILE.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, PICK_FROM_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with data is handled; a cancelled pick does nothing here, and the
        // super call runs in every case.
        if (resultCode == MainActivity.RESULT_OK && requestCode == PICK_FROM_FILE && data != null) {
            try {
                Uri selectedImage = data.getData();
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                Result result = getFromBitmap(bitmap);
                imagedetails(result);
            } catch (Throwable e) {
                e.printStackTrace();
                imagedetails(null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Waits 1000 ms on a handler bound to the calling thread's looper before acting. A found code
     * is saved to the database with an empty image field, mirrored into a QR model passed as the
     * serializable "qrmodel" argument, and shown in a Detail fragment.
     */
    private void imagedetails(final Result result) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    databaseHelper.insertQRSacnResult(result.getText(), result.getBarcodeFormat().name(), System.currentTimeMillis(), "");
                    QR qR = new QR();
                    qR.setQr_content(result.getText());
                    qR.setQr_format(result.getBarcodeFormat().name());
                    qR.setQr_date(System.currentTimeMillis());
                    qR.setQr_image("");
                    Bundle b_detail = new Bundle();
                    b_detail.putSerializable("qrmodel", qR);
                    Detail detailFragment = new Detail();
                    detailFragment.setArguments(b_detail);
                    // Pushed onto whichever stack is current, so a back press pops it and reshows
                    // the previous screen.
                    pushFragments(mCurrent, detailFragment, 1, true);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.cantdecodeimage, Toast.LENGTH_SHORT).show();
                }
            }
        }, 1000);
    }

    /**
     * On API 23 and up, asks for read permission first, then write, one per request; the picker
     * opens only once both are granted. Example: read granted and write missing requests write,
     * and a grant then opens the picker. Below API 23 the picker opens directly.
     */
    private void storagepermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readper = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeper = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readper != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        READEXTERNALSTORAGE);
            } else if (writeper != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        READEXTERNALSTORAGE);
            } else {
                scanfromgallery();
            }
        } else {
            scanfromgallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case READEXTERNALSTORAGE:
                // grantResults is empty when the request was cancelled
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanfromgallery();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * With a loaded ad, only the ad is shown and the caller's ad listener navigates when it
     * closes. Otherwise Settings opens at once: pushed as a new instance on a first visit, or
     * shown without pushing when its stack already has one.
     */
    public void showads(String tag, Fragment fragment, int isAnimation, boolean addToStack) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mCurrent = Constant.NAV_SETTING;
            if (mStacks.get(mCurrent).size() > 0) {
                pushFragments(mCurrent, new Settings(), 0, false);

            } else {
                pushFragments(mCurrent, new Settings(), 1, true);
            }
        }
    }

    /**
     * Every row uses one view type; clicks are handled by ItemViewHolder.onClick.
     */
    public class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ITEM = 1;

        ArrayList<Navigation> navigationlist;

        public NavigationAdapter(ArrayList<Navigation> nnavigationlist) {
            //this is constructer for this class
            navigationlist = nnavigationlist;
        }

        @Override
        public int getItemCount() {
            //this is for ammount of item in the list
            return navigationlist.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            //assign layout
            View view = mInflater.inflate(R.layout.navigation_view, viewGroup, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof ItemViewHolder) {

                ((ItemViewHolder) viewHolder).tvNavItem.setText(navigationlist.get(i).getTitle());
                ((ItemViewHolder) viewHolder).ivNavItemIcon.setImageResource(navigationlist.get(i).getIcon());
            }
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;

        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tvNavItem;
            ImageView ivNavItemIcon;


            public ItemViewHolder(View itemView) {
                super(itemView);

                //define the layout item
                tvNavItem = (TextView) itemView.findViewById(R.id.tv_navigation_item);
                ivNavItemIcon = (ImageView) itemView.findViewById(R.id.iv_navigation_icon);
                // The whole row acts as the click target.
                itemView.setOnClickListener(this);


            }

            @Override
            public void onClick(View v) {

                // The drawer closes before any row's action runs.
                closeDrawer();

                // The layout position indexes navigationlist, so positions follow the row order
                // built in navigationitem.
                switch (getLayoutPosition()) {
                    case 0:
                        // Choosing the entry already shown does nothing for Scan, History and
                        // Settings.
                        if (mCurrent != Constant.NAV_SCAN) {
                            mCurrent = Constant.NAV_SCAN;
                            if (mStacks.get(mCurrent).size() > 0) {
                                pushFragments(mCurrent, new Scan(), 0, false);
                            } else {
                                pushFragments(mCurrent, new Scan(), 1, false);
                            }
                        }
                        break;
                    case 1:
                        // The gallery row leaves mCurrent unchanged, so a decoded result's Detail
                        // lands on the stack currently shown.
                        storagepermission();
                        break;
                    case 2:
                        if (mCurrent != Constant.NAV_HISTORY) {
                            mCurrent = Constant.NAV_HISTORY;
                            if (mStacks.get(mCurrent).size() > 0) {
                                pushFragments(mCurrent, new History(), 0, false);
                            } else {
                                // History is pushed on the first visit only; later visits show a
                                // new instance without pushing, so the stack keeps its first
                                // element.
                                pushFragments(mCurrent, new History(), 1, true);
                            }
                        }
                        break;
                    case 3:
                        if (mCurrent != Constant.NAV_SETTING) {
                            mCurrent = Constant.NAV_SETTING;
                            if (mStacks.get(mCurrent).size() > 0) {
                                showads(mCurrent, new Settings(), 0, true);
                                // The listener is set after showads returns; when an ad was shown,
                                // closing it requests the next ad and shows Settings without
                                // pushing.
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                        pushFragments(mCurrent, new Settings(), 0, false);
                                    }
                                });
                            } else {
                                showads(mCurrent, new Settings(), 1, true);
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                        pushFragments(mCurrent, new Settings(), 1, false);
                                    }
                                });
                            }
                        }
                        break;
                    case 4:
                        share();
                        break;
                    case 5:
                        rate();
                        break;
                    case 6:
                        // Unlike Scan, History and Settings, About has no check for being already
                        // shown, so choosing it again shows a new instance.
                        mCurrent = Constant.NAV_ABOUT;
                        if (mStacks.get(mCurrent).size() > 0) {
                            pushFragments(mCurrent, new About(), 0, false);
                        } else {
                            pushFragments(mCurrent, new About(), 1, true);
                        }
                        break;
                    case 7:
                        // Privacy opens as a separate activity, so mCurrent and the stacks stay as
                        // they are.
                        startActivity(new Intent(MainActivity.this, Privacy.class));
                        break;
                }


            }
        }
    }
}
