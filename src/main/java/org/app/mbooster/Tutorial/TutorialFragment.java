/*
 * Builds one tutorial page from the index passed to newInstance. The index goes into the
 * fragment's argument bundle. onCreateView reads it back, inflates the shared page layout and sets
 * it up. Indexes 0 to 4 each show their own image and hide the balloon and start button, and index
 * 5 shows both instead. The start button finishes the activity held in TutorialActivity's static
 * field.
 */
package org.app.mbooster.Tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tlslaj.nativeweb.R;

public class TutorialFragment extends Fragment{
    private static final String TUTORIAL_PAGE = "tutorial_page";

    private View tutorialLayout;
    private ImageView imageIcon;
    private ImageView balloonImg;
    private LinearLayout startBtn;

    /**
     * The page index is kept in the arguments rather than in a field, so a fragment the system
     * recreates still knows which page it is.
     */
    public static final TutorialFragment newInstance(int page) {
        TutorialFragment f = new TutorialFragment();

        Bundle bundle = new Bundle(page);
        bundle.putInt(TUTORIAL_PAGE, page);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int page = getArguments().getInt(TUTORIAL_PAGE);
        View v = inflater.inflate(R.layout.activity_tutorial_fragment, container, false);

        tutorialLayout = v.findViewById(R.id.layout_tutorial);

        imageIcon = (ImageView)v.findViewById(R.id.imageview_icon);

        balloonImg = (ImageView)v.findViewById(R.id.img);
        startBtn = (LinearLayout)v.findViewById(R.id.startBtn);

        // Every branch sets the same background. An index outside 0 to 5 matches no branch and
        // leaves all views as the layout defines them.
        if(page == 0) {
            tutorialLayout.setBackgroundColor(0xfff3f3f5);

            imageIcon.setImageResource(R.drawable.tutorial_01);
            balloonImg.setVisibility(View.INVISIBLE);
            startBtn.setVisibility(View.INVISIBLE);

        }else if(page == 1){
            tutorialLayout.setBackgroundColor(0xfff3f3f5);

            imageIcon.setImageResource(R.drawable.tutorial_02);
            balloonImg.setVisibility(View.INVISIBLE);
            startBtn.setVisibility(View.INVISIBLE);

        }else if(page == 2){
            tutorialLayout.setBackgroundColor(0xfff3f3f5);

            imageIcon.setImageResource(R.drawable.tutorial_03);
            balloonImg.setVisibility(View.INVISIBLE);
            startBtn.setVisibility(View.INVISIBLE);

        }else if(page == 3){
            tutorialLayout.setBackgroundColor(0xfff3f3f5);

            imageIcon.setImageResource(R.drawable.tutorial_04);
            balloonImg.setVisibility(View.INVISIBLE);
            startBtn.setVisibility(View.INVISIBLE);

        }else if(page == 4){
            tutorialLayout.setBackgroundColor(0xfff3f3f5);

            imageIcon.setImageResource(R.drawable.tutorial_05);
            balloonImg.setVisibility(View.INVISIBLE);
            startBtn.setVisibility(View.INVISIBLE);

        }else if(page == 5){
            // The last page sets no icon image, so imageview_icon keeps whatever the layout gives
            // it.
            tutorialLayout.setBackgroundColor(0xfff3f3f5);

            balloonImg.setVisibility(View.VISIBLE);
            startBtn.setVisibility(View.VISIBLE);

            startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reads the static set in TutorialActivity.onCreate, so it relies on that
                    // activity having been created.
                    TutorialActivity.tutorialActivity.finish();
                }
            });
        }

        return v;
    }
}
