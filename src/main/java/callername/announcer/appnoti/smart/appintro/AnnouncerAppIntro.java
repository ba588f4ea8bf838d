/*
 * Runs an intro walkthrough of six layout slides followed by an input slide, hosted by the
 * AppIntro2 activity. onCreate adds the slides in display order and reads the "launch" boolean
 * extra from the starting intent. The skip and done callbacks both lead into loadMainActivity,
 * which uses that flag to decide whether to start the next screen or only close the intro.
 */
package callername.announcer.appnoti.smart.appintro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import callername.announcer.appnoti.R;
import callername.announcer.appnoti.calltalking.sp.PermissionsHelper;
import callername.announcer.appnoti.smart.annoucer.PremissionReqActivity;
import callername.announcer.appnoti.smart.annoucer.SmartAnnouncerMainScreen;

import com.github.paolorotolo.appintro.AppIntro2;

/**
 * This class implements the AppIntro2 library.
 *
 */
public final class AnnouncerAppIntro extends AppIntro2 {

	/**
	 * True only when the starting intent carried "launch" set to true; it stays false when the
	 * intent is null or lacks the extra, and the intro then just finishes.
	 */
	private boolean mLaunchCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Slides appear in the order they are added here, so reordering these calls reorders the
		// walkthrough.
		addSlide(SampleSlide.newInstance(R.layout.introduction));
		addSlide(SampleSlide.newInstance(R.layout.introduction2));
		addSlide(SampleSlide.newInstance(R.layout.introduction3));
		addSlide(SampleSlide.newInstance(R.layout.introduction4));
		addSlide(SampleSlide.newInstance(R.layout.introduction6));
		addSlide(SampleSlide.newInstance(R.layout.introduction8));

		addSlide(new InputDemoSlide());

		Intent intent = getIntent();
		if (intent != null) {
			mLaunchCheck =intent.getBooleanExtra("launch", false);
		}
	}

	private void loadMainActivity(){
		if (mLaunchCheck){
			// When explicit permissions are required, the permission request screen is started
			// instead of the main screen.
			if(PermissionsHelper.areExplicitPermissionsRequired()) {

				Intent mainIntent = new Intent(getApplicationContext(), PremissionReqActivity.class);
				// FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on, so older devices get
				// only new-task and clear-top; with it the target becomes the root of a fresh task
				// and back does not return to the intro.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(mainIntent);
			}
			else {
				Intent mainIntent = new Intent(getApplicationContext(), SmartAnnouncerMainScreen.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(mainIntent);
			}
			// Both launch branches end here, so the intro does not stay on the back stack after
			// the next screen starts.
			finish();
		} else{
			finish();
		}
	}

	@Override
	public void onSkipPressed(Fragment currentFragment) {
		super.onSkipPressed(currentFragment);

		loadMainActivity();
	}

	@Override
	public void onDonePressed(Fragment currentFragment) {
		super.onDonePressed(currentFragment);
		loadMainActivity();
	}
}
