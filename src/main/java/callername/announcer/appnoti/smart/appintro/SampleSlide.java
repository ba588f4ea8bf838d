/*
 * Builds generic intro slides whose only content is a layout chosen by the caller. newInstance
 * stores the layout id in the fragment arguments, onCreate reads it back and onCreateView inflates
 * it, so the id survives the system recreating the fragment.
 */
package callername.announcer.appnoti.smart.appintro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This class loads the intro slides for appintro2 library into fragments.
 *
 */
public class SampleSlide extends Fragment {

	/**
	 * The fragment argument holding the layout resource id of the slide.
	 */
	private static final String ARG_LAYOUT_RES_ID = "layoutResId";

	/**
	 * Stays 0 when the arguments are missing or lack the key.
	 */
	private int layoutResId;

	public static SampleSlide newInstance(int layoutResId) {
		SampleSlide sampleSlide = new SampleSlide();

		Bundle args = new Bundle();
		args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
		// Arguments are used instead of a constructor parameter because the system recreates
		// fragments through the no-argument constructor and restores only their arguments.
		sampleSlide.setArguments(args);

		return sampleSlide;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID))
			layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(layoutResId, container, false);
	}
}
