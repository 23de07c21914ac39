/*
 * Drives an address search screen. Each text change restarts an AddressLoader under LOADER_ADDR_ID
 * with the typed text and city, and onLoadFinished refills the shared searchItemList that the
 * adapter draws from. Tapping a row without a slug rewrites the box and searches again. Tapping a
 * row with a slug stores slug, page_url and text, then hands them to the host AddAddressActivity
 * and removes the fragment. While autoCompleteHide is true, each arriving load is thrown away
 * until restartLoader clears the flag.
 */
package offo.vl.ru.offo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.model.SearchItem;
import offo.vl.ru.offo.service.AddressLoader;
import offo.vl.ru.offo.ui.AddAddressActivity;
import offo.vl.ru.offo.ui.adapters.SearchAddressAdapter;
import offo.vl.ru.offo.util.Util;

public class SearchFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<SearchItem>>{
    private static final String ARG_ADDRESS = "address_string";
    private static final String ARG_CITY = "address_vlad";
    private  String addressString = "";
    /**
     * Default city. onCreate replaces it with ARG_CITY whenever arguments exist, so it can become
     * null if that key was never put.
     */
    private String city = "Владивосток";
    private OnSearchFragmentInteractionListener mListener;

    List<SearchItem> searchItemList = new ArrayList<>();
    SearchAddressAdapter searchAdapter;
    /**
     * When true, onLoadFinished empties the incoming results and hides the no-result area.
     * restartLoader sets it back to false before each query.
     */
    boolean autoCompleteHide = false;
    static final int LOADER_ADDR_ID = 1;

    /**
     * addressSlug and page_url are set only by tapping a row with a non-empty slug; the text
     * watcher blanks addressSlug whenever the text differs from addressText.
     */
    String addressSlug = "";
    String completeAdress = "";
    String addressText = "";
    String page_url  = "";

    /**
     * Submits the current text the same way Done does, so the back button saves rather than
     * discards.
     */
    @OnClick(R.id.buttonBack)
    public void onClickBack(View view) {
        performDoneAndClose(view, searchFragment);
        Util.closeKeyboard(getContext(), view);
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

    }
    /**
     * setText("") fires the text watcher, which also restarts the loader with an empty query.
     */
    @OnClick(R.id.buttonClear)
    public void onClickClear(View view) {
        editAddress.setText("");
        addressString = "";
    }
    @BindView(R.id.resultsList)
    RecyclerView recyclerView;
    @BindView(R.id.searchRoot)
    FrameLayout searchRoot;
    @BindView(R.id.buttonBack)
    ImageButton buttonBack;
    @BindView(R.id.buttonClear)
    ImageButton buttonClear;
    @BindView(R.id.editAddress)
    EditText editAddress;
    @BindView(R.id.noresultarea)
    View noresultarea;
    /**
     * Lets anonymous listeners pass the fragment, where "this" would name the listener.
     */
    final SearchFragment searchFragment = this;
    public SearchFragment() {
        // Required empty public constructor
    }
    /**
     * onCreate reads these arguments back; address pre-fills the box and so drives the first
     * query.
     */
    public static SearchFragment newInstance(String address, String city) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ADDRESS, address);
        args.putString(ARG_CITY, city);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            addressString = getArguments().getString(ARG_ADDRESS);
            city = getArguments().getString(ARG_CITY);
        }

    }

    /**
     * The adapter tags each row with its SearchItem. A row without a slug is a partial address:
     * the box gets displayString plus a space, so "Main St" becomes "Main St " with the cursor at
     * 8. The watcher is detached around setText so restartLoader runs only once.
     */
    View.OnClickListener itemClick =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SearchItem item = (SearchItem)view.getTag();
            if (item == null) return;
            if (item.isNoResultItem) {
                return;
            }
            if (item.slug!=null && !item.slug.isEmpty()) {
                addressSlug = item.slug;
                page_url = item.page_url;
                completeAdress = item.displayString;

                Util.closeKeyboard(getContext(), view);
            }
            else {
                addressSlug = "";
                completeAdress = "";
            }
            String spaceEnd = "";
            if (addressSlug.isEmpty())
                spaceEnd = " ";

            if (addressSlug.isEmpty()) {
                autoCompleteHide = false;
                editAddress.removeTextChangedListener(addressTextWatcher);
                editAddress.setText(item.displayString + spaceEnd);
                editAddress.setSelection(item.displayString.length() + spaceEnd.length());
                editAddress.addTextChangedListener(addressTextWatcher);
                restartLoader(item.displayString + spaceEnd);
            }
            else {

                // addressText is set before setText so the watcher sees equal text and keeps the
                // slug. The load it starts is dropped because hideAutoComplete runs after it.
                addressText = item.displayString + spaceEnd;
                editAddress.setText(addressText);
                editAddress.setSelection(item.displayString.length() + spaceEnd.length());
                hideAutoComplete();
            }
            if (!addressSlug.isEmpty())
                view.clearFocus();
            if (!(item.slug==null || item.slug.isEmpty())) {
                performDoneAndClose(view, searchFragment);
            }
        }
    };


    /**
     * Fires on programmatic setText as well as typing, and every change restarts the loader with
     * the new text.
     */
    TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String val = editable.toString();
            if (!val.equals(addressText)) {
                addressSlug = "";
                completeAdress = "";
                getCompleteAddress();
            }
            restartLoader(val);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, view);
        // Added before setText, so the initial addressString already starts a load. initLoader
        // below then reuses that loader under the same id.
        editAddress.addTextChangedListener(addressTextWatcher);
        editAddress.setText(addressString);
        searchRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCompleteHide = true;
                searchItemList.clear();
                searchAdapter.notifyDataSetChanged();
            }
        });
        // The adapter shares searchItemList, so rows change only through clear/addAll on that list
        // plus notifyDataSetChanged.
        searchAdapter = new SearchAddressAdapter(getContext(), searchItemList, itemClick, editAddress.getText().toString());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(searchAdapter);


        Bundle bundle =new Bundle();
        bundle.putString("args_address", addressString);
        bundle.putString("args_city", city);
        getLoaderManager().initLoader(LOADER_ADDR_ID, bundle,  this);
        editAddress.requestFocus();
        editAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Enter or IME Done submits whatever is typed, with an empty slug if nothing was
                // picked. Returning false leaves default handling in place.
                if ((keyEvent != null  && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || actionId==EditorInfo.IME_ACTION_DONE)
                {
                    performDoneAndClose(textView, searchFragment);
                    Util.closeKeyboard(getContext(), textView);
                }
                return false;
            }
        });

        SearchFragment instance = this;
        // Back pressed while this root view receives keys removes the fragment without reporting a
        // result.
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            getActivity().getSupportFragmentManager().beginTransaction().remove(instance).commit();
                            return true;
                        default:  break;
                    }
                }
                return false;
            }
        });

        return view;
    }

    /**
     * The cast throws ClassCastException unless the host is AddAddressActivity. The given fragment
     * is removed after the result is reported.
     */
    public void performDoneAndClose(View view, Fragment fragment) {
        Util.closeKeyboard(getContext(), view);
        ((AddAddressActivity)getActivity()).onSaveResult(editAddress.getText().toString(), addressSlug, page_url);
        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();

    }

    /**
     * Same report as performDoneAndClose, but through the attached listener; it does nothing after
     * onDetach has cleared mListener.
     */
    public void saveAddress() {
        if (mListener != null) {
            mListener.onSaveResult(editAddress.getText().toString(), addressSlug, page_url);
        }
    }

    /**
     * Setting the flag also drops a load still in flight when it arrives, not just the rows
     * already shown.
     */
    public void hideAutoComplete() {
        autoCompleteHide = true;
        searchItemList.clear();
        searchAdapter.notifyDataSetChanged();
        noresultarea.setVisibility(View.GONE);
    }

    /**
     * Clears the hide flag first so this query's results will be displayed.
     */
    public void restartLoader(String addressString) {
        autoCompleteHide = false;
        updateLoader(addressString);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSearchFragmentInteractionListener) {
            mListener = (OnSearchFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * False for text shorter than four characters, else the house-number check.
     */
    private boolean getCompleteAddress() {
        String textAddress = editAddress.getText().toString();
        if (textAddress.isEmpty() || textAddress.length() < 4) return false;
        return checkHouseNum(textAddress);
    }

    // true when the text contains a house number after a space
    boolean checkHouseNum(String string) {
         // Three alternatives: space and digits ("Main St 12"), space, digits, slash, digits
         // ("Main St 12/3"), or space, digits and one last non-digit ("Main St 12a"). find() needs
         // no end anchor on the first two, so "Main St 12 b" also matches.
         String stringPattern_alg_all = ".*\\ \\d+|.*\\ \\d+/\\d+|.*\\ \\d+\\D$";
        Pattern pattern = Pattern.compile(stringPattern_alg_all);
        Matcher matcher = pattern.matcher(string);
        return matcher.find();

    }



    /**
     * restartLoader replaces any loader under this id, so only the latest text's results are
     * delivered; forceLoad starts it at once.
     */
    private void updateLoader(String address) {
        Bundle bundle =new Bundle();
        bundle.putString("args_address", address);
        bundle.putString("args_city", city);
        getLoaderManager().restartLoader(LOADER_ADDR_ID, bundle,  this).forceLoad();
    }

    @Override
    public Loader<List<SearchItem>> onCreateLoader(int id, Bundle args) {
        // Any other id yields null.
        AddressLoader loader = null;
        if (id == LOADER_ADDR_ID) {
            loader = new AddressLoader(getActivity(), args);
            Log.d(App.TAG, "onCreateLoader: " + loader.hashCode());
        }
        return loader;
    }
    /**
     * Copies result, which the loop needs non-null. The no-result area shows only for zero items,
     * more than one typed character and hiding off: empty results for "ab" show it, for "a" do
     * not.
     */
    public void onLoadFinished(final Loader<List<SearchItem>> loader, List<SearchItem> result) {
        Log.d(App.TAG, "onLoadFinished for loader " + loader.hashCode() + ", result = " + result);

        List<SearchItem> itemList = new ArrayList<>();


        for (SearchItem item: result) {
            itemList.add(item);
        }
        searchItemList.clear();

        boolean clear_flag = false;
        if (autoCompleteHide) {
            itemList.clear();
            clear_flag = true;
        }

        if (itemList.size() == 0 && !clear_flag && editAddress.getText().toString().length() > 1
                && !autoCompleteHide ) {
            noresultarea.setVisibility(View.VISIBLE);

        }
        else {
            noresultarea.setVisibility(View.GONE);
        }

        searchItemList.addAll(itemList);
        searchAdapter.setEditText(editAddress.getText().toString());
        searchAdapter.notifyDataSetChanged();

    }

    /**
     * Only logs; the displayed list is left as it is.
     */
    public void onLoaderReset(Loader<List<SearchItem>> loader) {
        Log.d(App.TAG, "onLoaderReset for loader " + loader.hashCode());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onAttach enforces this on the host; saveAddress is its caller here.
     */
    public interface OnSearchFragmentInteractionListener {
        void onSaveResult(String addressString, String addressSlug, String page_url);
    }
}
