/*
 * Collects an offer's Arabic and English names and descriptions, price, start and end date-times,
 * photos and an optional PDF, then submits them through DataFeacher. Each photo or PDF is uploaded
 * as soon as it is picked, and the PlacePhotoModel returned by the server is kept in
 * offerPhotoModels or offerFile; only those server records go into the offer. Dates are chosen
 * with a date dialog followed by a time dialog, held in the selected* fields and written into two
 * text views, which onValidationSucceeded later parses back. Tapping send runs the Saripaar
 * validator first. Its success callback checks the date order and that at least one photo exists,
 * calls addOffer, and on success finishes with RESULT_OK.
 */
package com.norrivik.smartzone.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.norrivik.smartzone.Adapter.PhotosAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Dialogs.ConfirmDialog;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.Dialogs.PickImageDialog;
import com.norrivik.smartzone.Model.AddOfferModel;
import com.norrivik.smartzone.Model.PlacePhotoModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.DateHandler;
import com.norrivik.smartzone.Utils.FileUtil;
import com.norrivik.smartzone.Utils.NumberHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AddOfferActivity extends ActivityBase implements Validator.ValidationListener {
    /**
     * Only these five EditTexts are validated for emptiness; the two date text views carry no
     * annotation because initDates fills them before the user can interact.
     */
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText offerNameArTxt;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText offerNameEnTxt;
    /**
     * The text shown here, not the selected* fields, is what onValidationSucceeded parses, so its
     * format must match the pattern "yyyy-MM-dd hh:mm aa" used there.
     */
    private TextView startDateTxt;
    private TextView endDateTxt;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText offerDescArTxt;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText offerDescEnTxt;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText offerPriceTxt;
    private LinearLayout addPhotoBtn;
    private RecyclerView photoRV;
    private LinearLayout attachBtn;
    /**
     * Visible only while offerFile holds an uploaded PDF: uploadFile shows it on success and the
     * delete callback hides it again.
     */
    private LinearLayout filenameLY;
    private TextView fileNameTxt;
    private TextView deleteFileBtn;
    private Button sendBtn;

    Validator validator;

    /**
     * Month values are zero-based, as Calendar and DatePicker report them; the +1 is added only
     * when building date strings. Hours are 0 to 23.
     */
    int selectedStartYear;
    int selectedStartMonth;
    int selectedStartDay;
    int selectedEndYear;
    int selectedEndMonth;
    int selectedEndDay;
    int selectedStartHour;
    int selectedStartMin;
    int selectedEndHour;
    int selectedEndMin;

    /**
     * Lower bound in epoch milliseconds for both date pickers; initDates sets it to one minute
     * before the current time.
     */
    long minDate=0;
    /**
     * These request codes tell the gallery and PDF results apart in onActivityResult; camera
     * captures are recognised by ImagePicker.shouldHandle instead.
     */
    final int REQUEST_PDF = 101;
    final int REQUEST_PICK_IMAGE = 11;

    /**
     * Server-side photo records in upload order; the adapter is built over this list and it is
     * sent as offerModel.photos, and while it is empty submission is refused.
     */
    List<PlacePhotoModel> offerPhotoModels=new ArrayList<>();
    /**
     * Null until a PDF upload succeeds and null again after a successful delete; when set, its
     * path is sent as filePdf and its id is used for deletion.
     */
    PlacePhotoModel offerFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_offer);

        setTitle(getString(R.string.add_offer));

        offerNameArTxt=(EditText)findViewById(R.id.offerNameArTxt);
        offerNameEnTxt=(EditText)findViewById(R.id.offerNameEnTxt);
        startDateTxt=(TextView)findViewById(R.id.startDateTxt);
        endDateTxt=(TextView)findViewById(R.id.endDateTxt);
        offerDescArTxt=(EditText)findViewById(R.id.offerDescArTxt);
        offerDescEnTxt=(EditText)findViewById(R.id.offerDescEnTxt);
        offerPriceTxt=(EditText)findViewById(R.id.offerPriceTxt);
        addPhotoBtn=(LinearLayout)findViewById(R.id.addPhotoBtn);
        photoRV=(RecyclerView)findViewById(R.id.photoRV);
        attachBtn=(LinearLayout)findViewById(R.id.attachBtn);
        filenameLY=(LinearLayout)findViewById(R.id.filenameLY);
        fileNameTxt=(TextView)findViewById(R.id.fileNameTxt);
        deleteFileBtn=(TextView)findViewById(R.id.deleteFileBtn);
        sendBtn=(Button)findViewById(R.id.sendBtn);


        // The validator is bound to this activity so it scans this class's annotated fields.
        validator=new Validator(this);
        validator.setValidationListener(this);

        // The photo strip scrolls sideways; the adapter is replaced after each upload rather than
        // notified.
        photoRV.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActiviy());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        photoRV.setLayoutManager(layoutManager);


        // Hidden at start because no PDF has been uploaded yet.
        filenameLY.setVisibility(View.GONE);

        initPhotoAdapter();

        initListeners();

        // Must run after the view lookups above because it writes the default dates into
        // startDateTxt and endDateTxt.
        initDates();

    }

    private void initListeners() {
        startDateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true routes the picked values into the start fields, false into the end fields.
                openDatePicker(true);
            }
        });

        endDateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker(false);
            }
        });

        addPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 checkCameraPerm();
            }
        });

        attachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Storage permissions are requested before launching the system content picker
                    // restricted to PDFs; the chosen file comes back in onActivityResult under
                    // REQUEST_PDF. Exceptions while building or requesting are only printed.
                    PermissionCompat.Builder builder = new PermissionCompat.Builder(getActiviy());
                    builder
                            .addPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .addPermissionRationale(getString(R.string.should_allow_permission))
                            .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                                @Override
                                public void onGrant() {
                                    Intent pdfIntent = new Intent();
                                    pdfIntent.setAction(Intent.ACTION_GET_CONTENT);
                                    pdfIntent.setType("application/pdf");
                                    startActivityForResult(pdfIntent, REQUEST_PDF);

                                }

                                @Override
                                public void onDenied(String permission) {
                                    Toast(R.string.some_permission_denied);
                                }
                            })
                            .build()
                            .request();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        deleteFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               deleteFile();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate() calls back onValidationSucceeded or onValidationFailed; nothing is
                // sent from here directly.
                validator.validate();
            }
        });
    }

    /**
     * Seeds the dialog with the current start or end date, stores the picked date, then opens the
     * time dialog for the same side; the text view is updated only once a time is also chosen.
     */
    private void openDatePicker(final boolean isStartDate) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActiviy(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                if(isStartDate){
                    selectedStartYear=year;
                    selectedStartMonth=month;
                    selectedStartDay=dayOfMonth;

                }
                else{
                    selectedEndYear=year;
                    selectedEndMonth=month;
                    selectedEndDay=dayOfMonth;

                }
                openTimeDialog(isStartDate);
            }
        }, isStartDate ? selectedStartYear : selectedEndYear, isStartDate ? selectedStartMonth : selectedEndMonth,
                isStartDate ? selectedStartDay : selectedEndDay);
        // The same minimum applies to start and end, so an end before the start is still
        // selectable here and is rejected at submit time.
        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.show();
    }

    private void openTimeDialog(final boolean isStartTime) {


        TimePickerDialog mTimePicker;
        // The final false gives a 12-hour AM/PM picker; it is seeded with the stored hour and
        // minute of the chosen side.
        mTimePicker = new TimePickerDialog(getActiviy(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {


                if (isStartTime) {
                    selectedStartHour = selectedHour;
                    selectedStartMin = selectedMinute;
                    // Parts are joined without zero padding, so month index 0, day 5 and 9:07 give
                    // "-1-5 9:7" after the year; FormatDate2 must turn this into text that
                    // onValidationSucceeded can parse with "yyyy-MM-dd hh:mm aa".
                    String startDate = selectedStartYear + "-" + (selectedStartMonth + 1) + "-" + selectedStartDay + " " + selectedStartHour + ":" + selectedStartMin;
                    startDateTxt.setText(NumberHandler.arabicToDecimal(DateHandler.FormatDate2(startDate)));
                } else {
                    selectedEndHour = selectedHour;
                    selectedEndMin = selectedMinute;
                    String endDate = selectedEndYear + "-" + (selectedEndMonth + 1) + "-" + selectedEndDay + " " + selectedEndHour + ":" + selectedEndMin;
                    endDateTxt.setText(NumberHandler.arabicToDecimal(DateHandler.FormatDate2(endDate)));
                }

            }
        }, isStartTime ? selectedStartHour : selectedEndHour, isStartTime ? selectedStartMin : selectedEndMin, false);
        mTimePicker.show();
    }

    /**
     * Builds a new adapter over the shared offerPhotoModels list and installs it, so every call
     * redraws the whole strip from the current list.
     */
    private void initPhotoAdapter() {

        PhotosAdapter photosAdapter=new PhotosAdapter(getActiviy(),offerPhotoModels,null);
        photoRV.setAdapter(photosAdapter);
    }

    /**
     * Camera and storage permissions are requested together; PickImage runs only on grant, while a
     * denial shows a toast and nothing else.
     */
    private void checkCameraPerm() {
         try {
            PermissionCompat.Builder builder = new PermissionCompat.Builder(getActiviy());
            builder
                    .addPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .addPermissionRationale(getString(R.string.should_allow_permission))
                    .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                        @Override
                        public void onGrant() {

                            PickImage();
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast(R.string.some_permission_denied);
                        }
                    })
                    .build()
                    .request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PickImageDialog reports the user's choice through the status string. "capture" starts
     * ImagePicker's camera, whose result is caught by shouldHandle, and "pick" opens a system
     * chooser for any image type under REQUEST_PICK_IMAGE. Any other status does nothing.
     */
    private void PickImage() {

        new PickImageDialog(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String status, boolean isSuccess) {
                if(status.equals("capture")){
                    ImagePicker.cameraOnly().start(getActiviy());

                }
                else if(status.equals("pick")){
                    // select single image

                    Intent galleryIntent = new Intent();
                    galleryIntent.setType("image/*");
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(galleryIntent, ""), REQUEST_PICK_IMAGE);
                }
            }
        });
    }



    @Override
    public void onValidationSucceeded() {

        try {

            String offerNameAr= NumberHandler.arabicToDecimal(offerNameArTxt.getText().toString());
            String offerNameEn=NumberHandler.arabicToDecimal(offerNameEnTxt.getText().toString());
            String offerDescAr=NumberHandler.arabicToDecimal(offerDescArTxt.getText().toString());
            String offerDescEn=NumberHandler.arabicToDecimal(offerDescEnTxt.getText().toString());
            String offerPrice=NumberHandler.arabicToDecimal(offerPriceTxt.getText().toString());
            //valid dates
            String startDate=DateHandler.FormatDate4(startDateTxt.getText().toString(),"yyyy-MM-dd hh:mm aa","yyyy-MM-dd HH:mm");
            String endDate=DateHandler.FormatDate4(endDateTxt.getText().toString(),"yyyy-MM-dd hh:mm aa","yyyy-MM-dd HH:mm");
            long currDateLong= DateHandler.GetDateTimeNowLong();
            long startDateLong=DateHandler.GetDateTimeLong(startDate);

            long endDateLong=DateHandler.GetDateTimeLong(endDate);

            Log.i(getClass().getSimpleName(),"Log currDateLong "+currDateLong);
            Log.i(getClass().getSimpleName(),"Log startDateLong "+startDateLong);
            Log.i(getClass().getSimpleName(),"Log endDateLong "+endDateLong);
            // Both comparisons are strict: a start equal to now fails with "start_date", and an
            // end equal to the start fails with "end_date".
            if(startDateLong<=currDateLong){

                throw new Exception("start_date");
            }
            if(endDateLong<=startDateLong){
                throw new Exception("end_date");
            }

            // At least one uploaded photo is required; only photos the server accepted are in this
            // list.
            if(offerPhotoModels.size()==0){
                throw new Exception("photos");
            }

            AddOfferModel offerModel=new AddOfferModel();
            offerModel.offerNameAr=offerNameAr;
            offerModel.offerNameEn=offerNameEn;
            offerModel.offerDescAr=offerDescAr;
            offerModel.offerDescEn=offerDescEn;
            offerModel.offerPrice=offerPrice;
            offerModel.startAt=startDate;
            offerModel.expiredAt=endDate;
            offerModel.photos=offerPhotoModels;
            // filePdf is assigned only when a PDF was uploaded; otherwise the model keeps its
            // default.
            if(offerFile!=null){
                offerModel.filePdf=offerFile.path;
            }

             // Status "error" shows the server's detail messages, or a generic failure when no
             // error object is present, and falls back to a toast if the dialog throws. A
             // successful result returns RESULT_OK to the caller and closes this screen, and any
             // other outcome shows the generic failure toast.
             DataFeacher dataFeacher=new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String status, boolean isSuccess) {

                    if (status.equals("error")) {

                        ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                        if (resultAPIModel.error != null) {
                            String[] errorMessages = resultAPIModel.error.details;

                            try {
                                ErrorMessagesDialog.with(getActiviy());
                                ErrorMessagesDialog.ErrorDialog.setMessages(errorMessages);
                                ErrorMessagesDialog.ErrorDialog.build();
                            }
                            catch (Exception e){
                                Toast(errorMessages);
                            }

                        } else {
                            try {
                                ErrorMessagesDialog.with(getActiviy());
                                ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_add_offer));
                                ErrorMessagesDialog.ErrorDialog.build();
                            }
                            catch (Exception e){
                                Toast(new String[]{getString(R.string.fail_add_offer)});
                            }

                        }
                    } else if (isSuccess) {
                        setResult(Activity.RESULT_OK);
                        finish();

                    } else {
                        Toast(new String[]{getString(R.string.fail_add_offer)});

                    }
                }

            });

            dataFeacher.addOffer(offerModel,true);

        } catch (Exception e) {
            // Only the three rule keys produce a toast; any other exception raised in the try
            // block, such as one from date parsing, is only printed.
            e.printStackTrace();

            if (e.getMessage().equals("start_date")){
                Toast(R.string.selected_start_date_in_past);
            }
            else if (e.getMessage().equals("end_date")){
                Toast(R.string.invalid_end_date_for_offer);
            }
            else if (e.getMessage().equals("photos")){
                Toast(R.string.not_add_offer_photo);
            }

        }
    }

    /**
     * Puts each field's collated message onto that field's error indicator, so the user sees which
     * inputs are empty.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {

        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActiviy());
            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) view).setError(message);
            }
        }
    }
    /**
     * Checks the camera result first, then the gallery and PDF request codes. Both image paths end
     * in uploadImage with a local file path taken from FileUtil.from, while the PDF path goes to
     * uploadFile. Results not marked RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            // Only the first image is used, matching the single capture started in PickImage.
            String filePath=ImagePicker.getFirstImageOrNull(data).getPath();
            uploadImage(filePath);
        }
        else   if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Log.i(getClass().getSimpleName(),"Log "+data.toString());
                    Uri uri = data.getData();
                    File file = FileUtil.from(getActiviy(), uri);
                    String filePath=file.getPath();

                    uploadImage(filePath);


                } catch (Exception e) {
                    // A failed conversion is logged and no upload happens.
                    Log.e("FileSelectorActivity", "File select error", e);
                }
            }
        } else if (requestCode == REQUEST_PDF) {
            if (resultCode == Activity.RESULT_OK) {
                // The PDF path checks data and its Uri for null before use, and an IOException
                // from FileUtil.from is printed with no upload.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            File file = FileUtil.from(getActiviy(), uri);
                            Log.d("file", "File...:::: uti - " + file.getPath() + " file -" + file + " : " + file.exists());

                           uploadFile(file);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads one image. "error" shows the server's detail messages or a generic upload failure,
     * and "fail" shows a toast. Otherwise a successful result's data is cast to PlacePhotoModel,
     * appended to offerPhotoModels and the strip rebuilt, so a photo appears only after the server
     * accepts it.
     */
    private void uploadImage(String filePath) {
         DataFeacher dataFeacher=new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String status, boolean isSuccess) {

                if (status.equals("error")) {

                    ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                    if (resultAPIModel.error != null) {
                        String[] errorMessages = resultAPIModel.error.details;


                        ErrorMessagesDialog.with(getActiviy());
                        ErrorMessagesDialog.ErrorDialog.setMessages(errorMessages);
                        ErrorMessagesDialog.ErrorDialog.build();

                    } else {

                        ErrorMessagesDialog.with(getActiviy());
                        ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_upload_photo));
                        ErrorMessagesDialog.ErrorDialog.build();
                    }

                }
                else if(status.equals("fail")){
                    Toast(R.string.fail_to_get_data);
                }
                else {

                    ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                    if (isSuccess) {

                        PlacePhotoModel filePhotoModel=(PlacePhotoModel)resultAPIModel.data;


                        offerPhotoModels.add(filePhotoModel);
                        initPhotoAdapter();
                    }
                    else{
                        Toast(R.string.fail_upload_photo);
                    }
                }

            }
        },true);
        // The DataFeacher instance is created per upload, so several uploads can be in flight, and
        // each appends when it completes.
        dataFeacher.uploadPlacePhoto(filePath,true);
    }

    /**
     * Defaults both pickers in the GMT+4 zone: the start is now and the end is the same time one
     * day later, both written to the text views in the display format.
     */
    private void initDates() {
        Calendar cal=Calendar.getInstance( TimeZone.getTimeZone("GMT+4") );
        selectedStartYear=cal.get(Calendar.YEAR);
        selectedStartMonth=cal.get(Calendar.MONTH);
        selectedStartDay=cal.get(Calendar.DAY_OF_MONTH);

        selectedStartHour=cal.get(Calendar.HOUR_OF_DAY);
        selectedStartMin=cal.get(Calendar.MINUTE);

        // 60000 ms is one minute, so the pickers' lower bound sits just before the moment this
        // screen opened.
        minDate=cal.getTime().getTime()-60000;
        // Calendar.add carries over month and year ends, so the last day of a month gives day 1 of
        // the next month as the end date.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        selectedEndYear=cal.get(Calendar.YEAR);
        selectedEndMonth=cal.get(Calendar.MONTH);
        selectedEndDay=cal.get(Calendar.DAY_OF_MONTH);

        selectedEndHour=cal.get(Calendar.HOUR_OF_DAY);
        selectedEndMin=cal.get(Calendar.MINUTE);

        String startDate = selectedStartYear + "-" + (selectedStartMonth + 1) + "-" + selectedStartDay + " " + selectedStartHour + ":" + selectedStartMin;
        String endDate = selectedEndYear + "-" + (selectedEndMonth + 1) + "-" + selectedEndDay + " " + selectedEndHour + ":" + selectedEndMin;
        startDateTxt.setText(NumberHandler.arabicToDecimal(DateHandler.FormatDate2(startDate)));
        endDateTxt.setText(NumberHandler.arabicToDecimal(DateHandler.FormatDate2(endDate)));
    }


    /**
     * Reset to null when the dialog is dismissed, so the next deleteFile call builds a fresh one.
     */
    ConfirmDialog confirmDialog;
    /**
     * Builds a confirmation whose OK action asks the server to delete offerFile by id. On success
     * the file reference is cleared and its row hidden, so filePdf is not sent with the offer.
     */
    private void deleteFile( ) {
        if (confirmDialog == null) {
            ConfirmDialog.Click click = new ConfirmDialog.Click() {
                @Override
                public void click() {

                    DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                        @Override
                        public void Result(Object result, String status, boolean isSuccess) {
                            // "error" and "fail" statuses leave offerFile and the visible row
                            // unchanged.
                            if (status.equals("error")) {

                                Toast(R.string.error_in_data);

                            } else if (status.equals("fail")) {
                                Toast(R.string.fail_to_get_data);

                            } else {

                                if (isSuccess) {


                                    offerFile=null;
                                    filenameLY.setVisibility(View.GONE);

                                } else {
                                    Toast(R.string.fail_to_delete_file);
                                }
                            }
                        }
                    });

                    // Relies on offerFile being set. The delete button sits in filenameLY,
                    // which is shown only after a successful upload assigns it.
                    dataFeacher.deletePhoto(offerFile.id, true);
                }
            };

            // No cancel action is passed, so cancelling only dismisses the dialog.
            confirmDialog = new ConfirmDialog(getActiviy(), R.string.want_to_services_file, R.string.ok, R.string.cancel, click, null);
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    confirmDialog = null;
                }
            });
        }
    }

    /**
     * Uploads the chosen PDF. On success the returned record replaces any earlier offerFile and
     * the file row is shown, while "error" and "fail" statuses are handled like uploadImage with
     * file-specific messages.
     */
    private void uploadFile( File file) {

        DataFeacher dataFeacher=new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String status, boolean isSuccess) {
                if (status.equals("error")) {

                    ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                    if (resultAPIModel.error != null) {
                        String[] errorMessages = resultAPIModel.error.details;


                        ErrorMessagesDialog.with(getActiviy());
                        ErrorMessagesDialog.ErrorDialog.setMessages(errorMessages);
                        ErrorMessagesDialog.ErrorDialog.build();

                    } else {

                        ErrorMessagesDialog.with(getActiviy());
                        ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_upload_file));
                        ErrorMessagesDialog.ErrorDialog.build();
                    }

                }
                else if(status.equals("fail")){
                    Toast(R.string.fail_to_get_data);
                }
                else {

                    ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                    if (isSuccess) {

                        PlacePhotoModel filePhotoModel=(PlacePhotoModel)resultAPIModel.data;


                        offerFile=filePhotoModel;

                        Toast(R.string.success_upload_services_file);
                        filenameLY.setVisibility(View.VISIBLE);

                    }
                    else{
                        Toast(R.string.fail_upload_file);
                    }
                }
            }
        },true);
        // The server's answer arrives in the callback above; until then offerFile keeps its
        // previous value.
        dataFeacher.uploadServicesFile(file,true);
    }
}
