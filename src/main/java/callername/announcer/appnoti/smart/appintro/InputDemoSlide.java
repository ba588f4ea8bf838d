/*
 * Supplies the closing slide of the intro by inflating the slide_input layout; unlike the
 * layout-driven slides it takes no arguments.
 */
package callername.announcer.appnoti.smart.appintro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callername.announcer.appnoti.R;

/**
 * This class handles the way last fragment is seen in AnnouncerAppIntro activity.
 *
 */
public final class InputDemoSlide extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object across configuration changes such as
        // rotation instead of recreating it.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching here would add it twice.
        View mainView =  inflater.inflate(R.layout.slide_input, container, false);

        TextView click_formore = (TextView)mainView.findViewById(R.id.click_formore);

        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
