/*
 * Shows five colour themes in a three-column grid, lets the user preview one on a sample toolbar,
 * and saves the choice only after confirmation. onCreate builds the grid and calls setData, which
 * rebuilds the list from the saved "theme_select" value and records that theme's index in
 * selTheme. Tapping a tile arrives through onGenericListener in onItemClicked, which moves the
 * selection mark, repaints the preview and sets mThemeIsChanged when the pick differs from
 * selTheme. The apply menu item or Back then opens a dialog: OK writes themeCode and finishes,
 * while Cancel rebuilds the list from the saved value.
 */
package callername.announcer.appnoti.smart.annoucer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.GridSpacingItemDecoration;
import callername.announcer.appnoti.calltalking.sp.SharedPreference;
import callername.announcer.appnoti.calltalking.sp.Utils;
import callername.announcer.appnoti.smart.adapter.ThemeAdapter;
import callername.announcer.appnoti.smart.helper.LocaleHelper;
import callername.announcer.appnoti.smart.interfaces.onGenericListener;
import callername.announcer.appnoti.smart.model.ThemeData;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SelectThemeActivity extends AppCompatActivity implements onGenericListener {

    private Toolbar mToolbar;
    private List<ThemeData> mListThemes;
    private SharedPreference mSharedPref;
    private RecyclerView mThemeRcylerView;
    private ThemeAdapter mThemeAdapter;
    /**
     * Int code of the theme treated as current: setData sets it to the saved theme and
     * onItemClicked to the tapped one. Because codes equal list positions, it is also passed to
     * applyDummyTheme as an index.
     */
    private int selTheme = 0;
    private LinearLayout mBackGdLay;
    private AdView mAdView;
    private LinearLayout mAdLayout;
    private RelativeLayout mDummyScreenlay;
    private View mDummyToolbarView;
    /**
     * Code of the last tapped tile, which is what OK saves; it stays "Blue" until a tile is
     * tapped.
     */
    private String themeCode = "Blue";
    /**
     * Gates both the confirm dialog and the Back prompt; set in onItemClicked by comparing the
     * tapped code with selTheme.
     */
    private boolean mThemeIsChanged;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so that the views inflated afterwards
        // use it.
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_layout);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mListThemes = new ArrayList<>();
        mSharedPref = SharedPreference.GetInstance(getApplicationContext());

        mThemeRcylerView = (RecyclerView) findViewById(R.id.theme_recy);
        mBackGdLay = (LinearLayout) findViewById(R.id.main_theme_layout);
        mAdView = (AdView) findViewById(R.id.google_add);
        mDummyScreenlay = (RelativeLayout) findViewById(R.id.screen_lay);

        mDummyToolbarView = findViewById(R.id.theme_tool);


        initAdMobXML();
        mThemeRcylerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        mThemeRcylerView.setLayoutManager(mLayoutManager);
        // Span count 3 matches the grid's three columns, and the spacing is 1dp converted to
        // pixels.
        mThemeRcylerView.addItemDecoration(new GridSpacingItemDecoration(3, Utils.dpToPx(getApplicationContext(), 1), true));

        mThemeRcylerView.setItemAnimator(new DefaultItemAnimator());

        mThemeAdapter = new ThemeAdapter(this);
        mThemeRcylerView.setAdapter(mThemeAdapter);

        // Runs after setAdapter because setData ends by handing the list to mThemeAdapter.
        setData();

    }

    /**
     * Fills the list in a fixed order (Blue, Red, Green, Pink, Yellow) with int codes 0 to 4 equal
     * to their positions. Clearing first keeps repeated calls from the dialog from adding
     * duplicates. If the saved code matches none of the five, no tile is marked and selTheme keeps
     * its previous value, which is 0 on first use.
     */
    public void setData() {
        mListThemes.clear();
        SharedPreference sharedPreference = SharedPreference.GetInstance(getApplicationContext());
        String savedTheme = sharedPreference.getSettingsStringDefault("theme_select", "Blue");

        ThemeData themeData0 = new ThemeData();
        themeData0.setThemeName("");
        themeData0.setThemeIntCode(0);
        themeData0.setThemecode("Blue");
        if (savedTheme.equals("Blue")) {
            themeData0.setThemeSel(true);
            selTheme = themeData0.getThemeIntCode();
        } else {
            themeData0.setThemeSel(false);
        }
        themeData0.setmResourcebg(R.color.white);

        themeData0.setmResToolbar(R.color.bluePrimaryColor);
        mListThemes.add(themeData0);

        ThemeData themeData2 = new ThemeData();
        themeData2.setThemeName("");
        themeData2.setThemeIntCode(1);
        themeData2.setmResourcebg(R.color.white);
        themeData2.setmResToolbar(R.color.redPrimaryColor);
        themeData2.setThemeName("");
        themeData2.setThemecode("Red");
        if (savedTheme.equals("Red")) {
            themeData2.setThemeSel(true);
            selTheme = themeData2.getThemeIntCode();
        } else {
            themeData2.setThemeSel(false);
        }
        mListThemes.add(themeData2);

        ThemeData themeData1 = new ThemeData();
        themeData1.setThemeName("");
        themeData1.setThemeIntCode(2);
        themeData1.setmResourcebg(R.color.white);
        themeData1.setmResToolbar(R.color.greenPrimaryColor);
        themeData1.setThemecode("Green");

        if (savedTheme.equals("Green")) {
            themeData1.setThemeSel(true);
            selTheme = themeData1.getThemeIntCode();
        } else {
            themeData1.setThemeSel(false);
        }

        mListThemes.add(themeData1);

        ThemeData themeData4 = new ThemeData();
        themeData4.setThemeName("");
        themeData4.setThemeIntCode(3);
        themeData4.setmResourcebg(R.color.white);
        themeData4.setmResToolbar(R.color.pinkPrimaryColor);

        themeData4.setThemecode("Pink");
        if (savedTheme.equals("Pink")) {
            themeData4.setThemeSel(true);
            selTheme = themeData4.getThemeIntCode();
        } else {
            themeData4.setThemeSel(false);
        }
        mListThemes.add(themeData4);

        ThemeData themeData3 = new ThemeData();
        themeData3.setThemeName("");
        themeData3.setThemeIntCode(4);
        themeData3.setmResourcebg(R.color.white);
        themeData3.setmResToolbar(R.color.yellowPrimaryColor);

        themeData3.setThemecode("Yellow");


        if (savedTheme.equals("Yellow")) {
            themeData3.setThemeSel(true);
            selTheme = themeData3.getThemeIntCode();
        } else {
            themeData3.setThemeSel(false);
        }

        mListThemes.add(themeData3);

        mThemeAdapter.updateDataSet(mListThemes);

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper with the fixed language "en" for this
        // screen.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    private void initAdMobXML() {
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtras(Utils.getAdMobExtras()).build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.select_thm);
        // Repaints the preview from selTheme each time the screen returns. setData in onCreate has
        // already filled the list, so the index is in range.
        applyDummyTheme(selTheme);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without asking. The apply item only shows a dialog when a change is
        // pending, then falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.apply_theme_menu:
                applyThemeDialog(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apply_theme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClicked(int position) {
        // Example: the saved theme is Blue and the user taps Green at position 2. Since Green is
        // not the saved theme, selTheme becomes 2 and mThemeIsChanged becomes true, however often
        // Green is tapped. Tapping Blue again sets the flag back to false.
        int themeCodeDumny = mListThemes.get(position).getThemeIntCode();
        themeCode = mListThemes.get(position).getThemecode();
        applyDummyTheme(position);
        Utils.decAdsCounter();
        int i = 0;
        // Only the tapped position keeps the selection mark; every other entry is cleared.
        for (ThemeData item : mListThemes) {
            if (i == position) {
                mListThemes.get(i).setThemeSel(true);
            } else {
                mListThemes.get(i).setThemeSel(false);
            }
            i++;
        }
        mThemeAdapter.updateDataSet(mListThemes);
        if (themeCode.equals(mSharedPref.getSettingsStringDefault("theme_select", "Blue"))) {
            //same theme selected so don't change
            selTheme = themeCodeDumny;
            mThemeIsChanged = false;
        } else {
            selTheme = themeCodeDumny;
            mThemeIsChanged = true;
        }
    }

    @Override
    public void onItemLongPressed(int position) {

    }

    @Override
    public void onBackPressed() {

        // With a pending change, Back asks first and passes exit=true so that Cancel also closes
        // the screen.
        if (mThemeIsChanged) {
            applyThemeDialog(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows nothing when no change is pending. The exit flag decides whether Cancel only dismisses
     * the dialog or also finishes the activity.
     */
    public void applyThemeDialog(final boolean exit) {
        if (mThemeIsChanged) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectThemeActivity.this);
            builder.setTitle(R.string.select_thm);
            builder.setPositiveButton(android.R.string.ok, new ApplyThemeClickListener());
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel drops the pick: it rebuilds the list from the saved preference, which
                    // also resets selTheme, and repaints the preview to match.
                    mThemeIsChanged = false;
                    setData();
                    applyDummyTheme(selTheme);
                    if (!exit) {
                        dialog.dismiss();
                    } else {
                        finish();
                        dialog.dismiss();
                    }

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Handles OK: it persists themeCode, has Utils.selectTheme refresh the active theme from the
     * app context, logs the choice and closes the screen.
     */
    class ApplyThemeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mSharedPref.saveSettingsString("theme_select", themeCode);
            Utils.selectTheme(getApplicationContext());
            SmartAnnouncerApplication.getInstance().trackEvent("THEME", "CHOOSE_THEME", "THEME_USED: " + themeCode);
            setData();
            finish();

        }
    }


    /**
     * Treats position as an index into mListThemes and paints the sample toolbar with that entry's
     * toolbar colour resource.
     */
    private void applyDummyTheme(int position) {

        String thmCode = mListThemes.get(position).getThemecode();



                mDummyToolbarView.setBackgroundResource(mListThemes.get(position).getmResToolbar());


    }
}
