/*
 * Shows a city picker as a fragment, marks the city passed in as the current choice, and reports a
 * new choice to the host activity. The current city travels through the arguments bundle from
 * newInstance to onCreate and is then read in onCreateView. Clicks reach onClickVlad, onClickKhab
 * and onClickBack through view binding. A choice goes to the host's listener and then the fragment
 * removes itself, so the host must implement the nested listener interface, which onAttach
 * enforces.
 */
package offo.vl.ru.offo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import offo.vl.ru.offo.R;

public class CityChooseFragment extends Fragment {

    /**
     * Key for the current city in the arguments bundle, written by newInstance and read in
     * onCreate.
     */
    private final static String ARG_CITY = "city";

    @BindView(R.id.buttonBack)
    ImageButton buttonBack;
    @BindView(R.id.vladImage)
    ImageView vladImage;
    @BindView(R.id.khabImage)
    ImageView khabImage;

    /**
     * Stays empty when the fragment is created without arguments, so neither city image is made
     * visible.
     */
    String arg_city = "";

    private OnCityChooseFragmentInteractionListener mListener;

    final CityChooseFragment searchFragment = this;

    public CityChooseFragment() {
    // Required empty public constructor
    }

    /**
     * Passing the city through setArguments rather than a field means the value is kept if the
     * system recreates the fragment.
     */
    public static CityChooseFragment newInstance(String city) {
        CityChooseFragment fragment = new CityChooseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CITY, city);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the plain constructor has no arguments and keeps the empty
        // default.
        if (getArguments() != null) {
            // A bundle built by newInstance with a null city stores null here, and the equals
            // calls in onCreateView would then throw.
            arg_city = getArguments().getString(ARG_CITY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_city_add, container, false);
        // Views must be bound before the images below are touched, or those fields would still be
        // null.
        ButterKnife.bind(this, rootView);

        //initialize
        if (arg_city.equals("Владивосток")) {
            // Only the image that matches the current city is made visible here, and nothing is
            // hidden. For example, "Хабаровск" shows only khabImage, and any other non-empty value
            // shows neither image.
            vladImage.setVisibility(View.VISIBLE);

        } else if (arg_city.equals("Хабаровск")) {
            khabImage.setVisibility(View.VISIBLE);
        } else if (arg_city.isEmpty()) {}

        return rootView;
    }

    /**
     * The listener is told first, and then the fragment removes itself. If the fragment is
     * detached, mListener is null and the choice is dropped, but removal is still attempted.
     */
    public void saveCity(String newCity) {
        if (mListener != null) {
            mListener.onSaveCity(newCity);
        }
        // onClickBack ignores its view argument, so passing null is enough here.
        onClickBack(null);
    }

    @OnClick(R.id.buttonBack)
    public void onClickBack(View view) {
        // This needs an attached activity, because getActivity() returns null after detach and
        // this line would then throw.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Each city area passes a fixed city name, and that exact string is what onCreateView compares
     * against next time.
     */
    @OnClick(R.id.areaVlad)
    public void onClickVlad(View view) {
        saveCity("Владивосток");
    }

    @OnClick(R.id.areaKhab)
    public void onClickKhab(View view) {
        saveCity("Хабаровск");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is the only place the listener comes from, so attaching to any other
        // host fails at once.
        if (context instanceof OnCityChooseFragmentInteractionListener) {
            mListener = (OnCityChooseFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops saveCity from calling into an activity the fragment has
        // left.
        mListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Implemented by the host activity. It receives the chosen city name as one of the two fixed
     * strings passed by the click handlers.
     */
    public interface OnCityChooseFragmentInteractionListener {
        void onSaveCity(String city);
    }
}
