/*
 * Collects a text query and four optional filters, district with its states and category with its
 * sub-categories, then hands them on. Districts and categories are read from DBFunction, with a
 * network fetch through DataFeacher when it has none. Picking a district or a category in its
 * spinner starts a fetch of the dependent list. Each spinner lists a prompt at row 0 ahead of its
 * models, and the four *Val fields hold the chosen ids, with -1 meaning no choice. search reads
 * those fields and either returns them to a calling activity or opens SearchResultActivity with
 * them.
 */
package com.norrivik.smartzone.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Model.CategoryModel;
import com.norrivik.smartzone.Model.DistrictModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.StateModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.NumberHandler;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ActivityBase {

    private EditText searchTxt;

    private Spinner districtsSpinner;
    /**
     * Parallel lists: districtData holds the prompt plus each model's name, so districtData row i
     * matches districtModels index i - 1. The same pairing holds for states, categories and
     * sub-categories.
     */
    List<DistrictModel> districtModels = new ArrayList();
    ArrayList<String> districtData = new ArrayList();
    ArrayAdapter<CharSequence> districtAdapter;
    /**
     * -1 means no district chosen; search passes it on unchanged, as it does the other three -1
     * defaults.
     */
    int districtVal = -1;

    private Spinner statesSpinner;
    List<StateModel> stateModels = new ArrayList();
    ArrayList<String> stateData = new ArrayList();
    ArrayAdapter<CharSequence> stateAdapter;
    private ProgressBar stateLoading;
    int stateVal = -1;

    private Spinner categorySpinner;
    List<CategoryModel> categoryModels = new ArrayList();
    ArrayList<String> categoryData = new ArrayList();
    ArrayAdapter<CharSequence> categoryAdapter;
    int categoryVal = -1;

    private Spinner subCatsSpinner;
    List<CategoryModel> subCategoryModels = new ArrayList();
    ArrayList<String> subCategoryData = new ArrayList();
    ArrayAdapter<CharSequence> subCategoryAdapter;
    private ProgressBar subCatsLoading;
    int subCategoryVal = -1;

    private Button searchNowBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(getString(R.string.search));

        searchTxt = (EditText) findViewById(R.id.searchTxt);
        districtsSpinner = (Spinner) findViewById(R.id.districtsSpinner);
        statesSpinner = (Spinner) findViewById(R.id.statesSpinner);
        stateLoading = (ProgressBar) findViewById(R.id.stateLoading);
        categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
        subCatsSpinner = (Spinner) findViewById(R.id.subCatsSpinner);
        subCatsLoading = (ProgressBar) findViewById(R.id.subCatsLoading);
        searchNowBtn = (Button) findViewById(R.id.searchNowBtn);

        searchNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // Districts and categories may fill at once from the local store or only after a fetch
        // answers. The state and sub-category spinners stay empty until a choice is made above
        // them.
        getDistricts();
        getCategories();

        //spinners listeners
        initListeners();
    }

    /**
     * Each listener turns a spinner position into a model id. The district and category listeners
     * also reset their dependent value and start the fetch for the dependent list.
     */
    private void initListeners() {

        districtsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the prompt text added ahead of the models, so model index is position -
                // 1. For example, row 3 maps to districtModels.get(2). A state of the district
                // picked before no longer applies.
                stateVal = -1;
                // Choosing the prompt row clears the district but leaves the state spinner showing
                // its last list; stateVal is -1 either way.
                if (position > 0) {
                    districtVal = districtModels.get(position - 1).id;
                    // Each real choice starts a new request, even when it repeats the district
                    // already chosen.
                    getStates(districtVal);
                } else {
                    districtVal = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        statesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    stateVal = stateModels.get(position - 1).id;
                } else {
                    stateVal = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same reset as for districts: a sub-category of the earlier category no longer
                // applies.
                subCategoryVal = -1;
                if (position > 0) {
                    categoryVal = categoryModels.get(position - 1).id;
                    getSubCategories(categoryVal);
                } else {
                    categoryVal = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        subCatsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    subCategoryVal = subCategoryModels.get(position - 1).id;
                } else {
                    subCategoryVal = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void search() {
        // The typed text goes through NumberHandler.arabicToDecimal, and the query sent on is that
        // output rather than the raw text.
        String query = NumberHandler.arabicToDecimal(searchTxt.getText().toString());
        // getCallingActivity is non-null only when this screen was started for a result; then the
        // caller receives the filters and this screen closes. Otherwise a results screen opens on
        // top of this one, using the same extra keys.
        if (getCallingActivity() != null) {
            Intent mIntent = new Intent();
            mIntent.putExtra("key_search_query", query);
            mIntent.putExtra("key_district_id", districtVal);
            mIntent.putExtra("key_state_id", stateVal);
            mIntent.putExtra("key_category_id", categoryVal);
            mIntent.putExtra("key_sub_category_id", subCategoryVal);
            setResult(RESULT_OK, mIntent);
            finish();
        } else {
            Intent i = new Intent(getActiviy(), SearchResultActivity.class);
            i.putExtra("key_search_query", query);
            i.putExtra("key_district_id", districtVal);
            i.putExtra("key_state_id", stateVal);
            i.putExtra("key_category_id", categoryVal);
            i.putExtra("key_sub_category_id", subCategoryVal);
            startActivity(i);
        }

    }

    private void getDistricts() {
        // A null from the store triggers a fetch. An empty list is not null, so it leads to a
        // spinner holding only the prompt.
        districtModels = DBFunction.getDistricts();
        if (null == districtModels) {
            final DataFeacher placesDataFetcher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String message, boolean isSuccess) {
                    if (isSuccess) {
                        // On success this reads the store again, and if it still returns null
                        // another fetch follows. On failure nothing happens and the spinner stays
                        // without entries.
                        getDistricts();
                    }

                }
            });
            placesDataFetcher.getDistricts(false);
        } else {
            districtData.clear();
            // The prompt goes first so position 0 means no choice, matching the position - 1
            // mapping in initListeners.
            districtData.add(getActiviy().getResources().getString(R.string.select_city));
            for (int i = 0; i < districtModels.size(); i++) {
                districtData.add(districtModels.get(i).name);
            }
            districtAdapter = new ArrayAdapter(getActiviy(), R.layout.row_spinner_item, android.R.id.text1, districtData);
            districtAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);
            districtsSpinner.setAdapter(districtAdapter);
        }
    }

    private void getStates(int distId) {
        // The bar is shown for each request and hidden when any answer comes back, including one
        // later dropped as stale.
        stateLoading.setVisibility(View.VISIBLE);
        final DataFeacher dataFetcher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean isSuccess) {
                // Example: districts 5 then 7 are picked quickly, so districtVal is 7 when the
                // answer for 5 arrives. That answer is ignored, and only the answer for 7 fills
                // the spinner.
                stateLoading.setVisibility(View.GONE);
                // An answer for a district no longer picked is dropped.
                if (distId != districtVal) return;
                if (isSuccess) {

                    ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                    // Null data counts as no states, so the previous district's entries go.
                    stateModels = resultAPIModel.data != null ? (List<StateModel>) resultAPIModel.data : new ArrayList<StateModel>();
                    // The same list object is refilled in place, and a new adapter is then built
                    // on it and set on the spinner.
                    stateData.clear();
                    stateData.add(getActiviy().getResources().getString(R.string.select_state));
                    for (int i = 0; i < stateModels.size(); i++) {
                        // States are named through getName(), while the other models read their
                        // name field.
                        stateData.add(stateModels.get(i).getName());
                    }
                    stateAdapter = new ArrayAdapter(getActiviy(), R.layout.row_spinner_item, android.R.id.text1, stateData);
                    stateAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);
                    statesSpinner.setAdapter(stateAdapter);
                } else {
                    // A failure is told; picking the district again asks again.
                    Toast(R.string.fail_to_get_data);
                }
            }
        });
        dataFetcher.getStates(distId, false);
    }

    private void getCategories() {
        // Same local-store-then-fetch pattern as getDistricts, including the repeated fetch while
        // the store still returns null.
        categoryModels = DBFunction.getCategories();
        if (null == categoryModels) {
            final DataFeacher placesDataFetcher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String message, boolean isSuccess) {
                    if (isSuccess) {
                        getCategories();
                    }

                }
            });
            placesDataFetcher.getCategories(false);
        } else {
            categoryData.clear();
            categoryData.add(getActiviy().getResources().getString(R.string.select_category));
            for (int i = 0; i < categoryModels.size(); i++) {
                categoryData.add(categoryModels.get(i).name);
            }
            categoryAdapter = new ArrayAdapter(getActiviy(), R.layout.row_spinner_item, android.R.id.text1, categoryData);
            categoryAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);
            categorySpinner.setAdapter(categoryAdapter);
        }
    }

    private void getSubCategories(int catId) {
        subCatsLoading.setVisibility(View.VISIBLE);
        final DataFeacher dataFetcher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean isSuccess) {
                subCatsLoading.setVisibility(View.GONE);
                // Same stale check as getStates: an answer for a category no longer chosen is
                // dropped, after the progress bar has been hidden.
                if (catId != categoryVal) return;
                if (isSuccess) {

                    ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                    // Null data counts as no sub-categories, so the previous entries go.
                    subCategoryModels = resultAPIModel.data != null ? (List<CategoryModel>) resultAPIModel.data : new ArrayList<CategoryModel>();
                    subCategoryData.clear();
                    subCategoryData.add(getActiviy().getResources().getString(R.string.select_sub_cat));
                    for (int i = 0; i < subCategoryModels.size(); i++) {
                        subCategoryData.add(subCategoryModels.get(i).name);
                    }
                    subCategoryAdapter = new ArrayAdapter(getActiviy(), R.layout.row_spinner_item, android.R.id.text1, subCategoryData);
                    subCategoryAdapter.setDropDownViewResource(R.layout.row_popup_spinner_item);
                    subCatsSpinner.setAdapter(subCategoryAdapter);
                } else {
                    // A failure is told; picking the category again asks again.
                    Toast(R.string.fail_to_get_data);
                }
            }
        });
        dataFetcher.getSubCategories(catId, false);
    }
}
