/*
 * Runs the sign-up form. It gathers name, email, password, country and language, checks them in a
 * fixed order, and posts them with the profile picture as a multipart request. The country is
 * filled from the mobile network's country code when that gives a name. Otherwise it comes from a
 * network-provider location fix, reverse-geocoded once location permissions are settled. The
 * camera button first goes through a runtime-permission step and then an image chooser. The chosen
 * image is drawn into the round profile image, which getFileParams later reads back as the upload.
 * Permission answers return under request codes 100 (location) and 107 (camera), and the chosen
 * image returns under 200.
 */
package com.nortevia.rahesukoon;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nortevia.rahesukoon.model.LanguageOption;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks in onClick for the save, camera, privacy-policy and go-to-login views.
 * The fields below are shared between validation, the Volley callbacks and the image flow.
 */
public class FormActivity extends AppCompatActivity implements View.OnClickListener {

  EditText nameInput;
  EditText emailInput;
  EditText newPasswordInput;
  EditText confirmPasswordInput;
  EditText countryInput;
  Button saveButton;
  TextView privacyPolicyText;
  TextView gotoLoginText;
  Spinner languageSpinner;
  CircleImageView profileImage;
  FloatingActionButton cameraButton;
  /**
   * Used only to log the user out when registration answers with status 401.
   */
  SessionManager session;
  /**
   * Built with an empty language and the network country ISO code. Its display country is empty
   * when that code is empty, which sends both onCreate and the save check to the location lookup.
   */
  Locale deviceLocale;
  LanguageAdapter languageAdapter;

  /**
   * Holds the registration success dialog so that its own OK button can dismiss it.
   */
  AlertDialog dialog = null;
  private ProgressDialog progressDialog;

  /**
   * Per-attempt timeout for the registration request, in milliseconds, passed to the retry policy.
   */
  private static int timeoutMillis = 40000;

  // User details
  String name;
  String email;
  String password;
  String confirmPassword;
  String country;
  /**
   * Read from a string resource in onCreate and sent unchanged as the "role" form field.
   */
  String role;

  /**
   * Field names for the JSON response and the multipart form. messageKey is read from the success
   * body, and imageKey names the file part.
   */
  private String messageKey = "message";
  private String emailKey = "email";
  private String accessTokenKey = "accessToken";
  private String photoKey = "photo";
  private String nameKey = "name";
  private String countryKey = "country";
  private String imageKey = "photo";
  private String roleKey = "role";
  private String emailFieldKey = "email";
  private String passwordKey = "password";
  private String langKey = "lang";

  /**
   * Candidate lists are filtered by filterUngrantedPermissions into locationPermissions and
   * cameraPermissions. onRequestPermissionsResult rechecks those to fill the denied lists.
   */
  private ArrayList<String> requiredLocationPermissions = new ArrayList<String>();
  private ArrayList<String> locationPermissions;
  private ArrayList<String> deniedLocationPermissions = new ArrayList<String>();
  private ArrayList<String> cameraPermissions;
  private ArrayList<String> deniedCameraPermissions = new ArrayList<String>();
  private ArrayList<String> requiredCameraPermissions = new ArrayList<String>();
  /**
   * At most one listener stays registered: requestLocationUpdate removes the previous one before
   * adding a new one, and onDestroy removes the last one.
   */
  private LocationListener mLocationListener;

  /**
   * cameraImageUri is the file a camera app is asked to write into. picUri is the last accepted
   * image. Both survive activity recreation through the saved instance state.
   */
  Uri picUri;
  Uri cameraImageUri;
  String imageUriString = "";
  /**
   * Trimmed name captured on save. getParams reads it later when Volley builds the request body.
   */
  String userName = "";

  /**
   * Binds the views and fills the language spinner before anything reads its selection. It
   * prefills the email passed in the launching intent under "email" and puts the cursor at its
   * end. For the country, a network ISO code such as "de" gives a display name like "Germany" in
   * the device language. An empty code gives "" and starts the location permission path instead.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_form);
    session = new SessionManager(getApplicationContext());
    String email = getIntent().getStringExtra("email");
    nameInput = (EditText) findViewById(R.id.input_name);
    emailInput = (EditText) findViewById(R.id.input_email_address);
    newPasswordInput = (EditText) findViewById(R.id.input_new_password);
    confirmPasswordInput = (EditText) findViewById(R.id.input_confirm_password);
    countryInput = (EditText) findViewById(R.id.input_country);
    privacyPolicyText = (TextView) findViewById(R.id.txt_privacy_policy);
    gotoLoginText = (TextView) findViewById(R.id.txt_goto_login);
    languageSpinner = (Spinner) findViewById(R.id.language_spinner);

    setupLanguageSpinner();

    role = getString(R.string.constant_user_role);
    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    deviceLocale = new Locale("", manager.getNetworkCountryIso());

    if (deviceLocale.getDisplayCountry().equals("")) {
      requestLocationPermission();
    } else {
      countryInput.setText(deviceLocale.getDisplayCountry());
    }

    profileImage = (CircleImageView) findViewById(R.id.profile_image);
    cameraButton = (FloatingActionButton) findViewById(R.id.button_camera);
    saveButton = (Button) findViewById(R.id.button_save);

    saveButton.setOnClickListener(this);
    cameraButton.setOnClickListener(this);

    privacyPolicyText.setOnClickListener(this);
    gotoLoginText.setOnClickListener(this);
    emailInput.setText(email);
    emailInput.setSelection(emailInput.getText().length());

    // Initialize progressDialog
    progressDialog = new ProgressDialog(this);
    // Not cancelable, so the user cannot dismiss it while the request is in flight. It is shown
    // and hidden through showProgress and hideProgress.
    progressDialog.setMessage("Please wait...");
    progressDialog.setCancelable(false);


    // The callbacks do nothing. The selection is read straight from the spinner during the save
    // check and in getParams.
    languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

  }

  /**
   * Dispatches on the clicked view's id. The save branch runs the validation chain and calls
   * registerUser only when every check passes.
   */
  @Override
  public void onClick(View v) {
    Toast toast;
    switch (v.getId()) {
      case R.id.button_camera:
        requestCameraPermission();
        break;
      case R.id.button_save:
        // Values are trimmed and kept in fields because the request's getParams reads them after
        // this method returns.
        userName = nameInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();
        password = newPasswordInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().toString().trim();
        country = countryInput.getText().toString().trim();

        // The checks run in this order: name, email presence, email format, country, confirm
        // password, password length, confirm length, match, language. The first failure shows its
        // toast and stops the chain.
        if (userName.equals("") && email.equals("") && role.equals("") && country.equals("") && password.equals("") && confirmPassword.equals("")) {
          toast = Toast.makeText(getApplicationContext(), getString(R.string.validate_blank_form), Toast.LENGTH_LONG);
          toast.show();
        } else if (!userName.isEmpty()) {
          if (!email.isEmpty()) {
            if (isValidEmail(email)) {
              if (!country.isEmpty()) {
                // An empty confirmation clears both password fields and refocuses the new
                // password, so the user re-enters the pair.
                if (confirmPassword.equals("") || confirmPassword.isEmpty()) {
                  Toast.makeText(getApplicationContext(), getString(R.string.user_validate_confirm_password), Toast.LENGTH_LONG).show();
                  confirmPasswordInput.setText("");
                  newPasswordInput.setText("");
                  newPasswordInput.requestFocus();
                } else {
                  // A password under 6 characters fails here. For example, "abc12" has 5
                  // characters, so both fields are cleared and focus returns to the new password.
                  if (password.length() < 6 && !isValidPassword(password)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_validate_new_password), Toast.LENGTH_LONG).show();
                    newPasswordInput.setText("");
                    confirmPasswordInput.setText("");
                    newPasswordInput.requestFocus();
                  } else if (!isValidPassword(confirmPassword)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_validate_confirm_password), Toast.LENGTH_LONG).show();
                    confirmPasswordInput.setText("");
                    newPasswordInput.setText("");
                    newPasswordInput.requestFocus();
                  } else if (!password.equals(confirmPassword) || !isValidPassword(confirmPassword)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_validate_match_password), Toast.LENGTH_LONG).show();
                    newPasswordInput.setText("");
                    confirmPasswordInput.setText("");
                    newPasswordInput.requestFocus();
                  } else {
                    // The placeholder option is recognised by its code matching "Select Language",
                    // ignoring case. Registration proceeds only for a real language choice.
                    if (((LanguageOption)languageSpinner.getSelectedItem()).getCode().equalsIgnoreCase("Select Language")) {
                      toast = Toast.makeText(getApplicationContext(), R.string.validation_select_language, Toast.LENGTH_SHORT);
                      toast.show();
                    } else {
                      registerUser();
                    }
                  }
                }
              } else {
                Toast.makeText(getApplicationContext(), getString(R.string.validate_blank_country), Toast.LENGTH_LONG).show();
                // An empty country is refilled from the network country when one exists. Otherwise
                // a location-based lookup starts, which fills the field asynchronously.
                if (!deviceLocale.getDisplayCountry().equals("")) {
                  countryInput.setText(deviceLocale.getDisplayCountry());
                } else {
                  requestLocationPermission();
                }
              }
            } else {
              toast = Toast.makeText(getApplicationContext(), getString(R.string.validate_email), Toast.LENGTH_LONG);
              toast.show();
            }
          } else {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.validate_blank_email), Toast.LENGTH_LONG);
            toast.show();
          }
        } else {
          toast = Toast.makeText(getApplicationContext(), getString(R.string.validate_blank_name), Toast.LENGTH_LONG);
          toast.show();
        }
        break;
      case R.id.txt_privacy_policy:
        Intent policyIntent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
        startActivity(policyIntent);
        break;
      case R.id.txt_goto_login:
        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TOP drops any activities above an existing login screen in the task, and finish
        // removes this form from the back stack.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
        break;
    }
  }

  /**
   * Proceeds only with an active network. Otherwise it shows the error dialog, whose Try Again
   * button calls this method again. The progress dialog is shown before queueing, and the error
   * listener hides it after picking its message.
   */
  private void registerUser() {
    if (isNetworkConnected()) {
      showProgress();
      MultipartRequest registrationRequest = new MultipartRequest(Request.Method.POST, "https://api.example/api/v1/register",
          new Response.Listener <NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
              // The body is decoded with the platform default charset. The "message" field is
              // taken as the dialog text, and it is null when the body is not a JSON object or
              // lacks that key.
              String responseString = new String(response.data);
              String serverMessage = getJsonValue(responseString, messageKey);
              showRegistrationSuccessDialog(serverMessage);
            }
          },
          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              // networkResponse is null for failures that never got an answer, such as timeouts
              // and lost connections. Those are told apart by the exact error class.
              NetworkResponse res = error.networkResponse;
              if (res != null && res.data != null) {
                // Only a response with a body reaches these status checks; any status other than
                // 401 and 422 gets the internal-error dialog.
                if (res.statusCode == 401) {
                  // A 401 ends the stored session and closes the form.
                  session.logoutUser();
                  finish();
                } else if (res.statusCode == 422) {
                  String message = getString(R.string.user_exists);
                  Toast.makeText(FormActivity.this, message, Toast.LENGTH_SHORT).show();

                } else {
                  showErrorDialog(getString(R.string.internal_error));
                }
              } else if (error.getClass().equals(TimeoutError.class)) {
                showErrorDialog(getString(R.string.time_out_error));
              } else if (error.getClass().equals(NoConnectionError.class)) {
                showErrorDialog(getString(R.string.server_error));
              }
              hideProgress();
            }
          }
      ) {
        @Override
        public Map<String, String> getHeaders() {
          Map<String, String> params = new HashMap<>();
          params.put("Accept", "application/json");
          params.put("Authorization", "Bearer 0");

          return params;
        }

        @Override
        protected Map<String, String> getParams() {
          Map<String, String> userParams = new HashMap<String, String>();
          // Upper-cases only the first character and keeps the rest, so "abc def" becomes "Abc
          // def". substring(0, 1) cannot fail because the save checks reject an empty trimmed
          // name.
          String changedName = userName.substring(0, 1).toUpperCase() + userName.substring(1);
          userParams.put(nameKey, changedName);
          userParams.put(emailFieldKey, email);
          userParams.put(passwordKey, password);
          userParams.put(countryKey, country);
          userParams.put(roleKey, role);
          // Sends the code of the selected LanguageOption, which the save check has already
          // ensured is not the placeholder.
          userParams.put(langKey, ((LanguageOption)languageSpinner.getSelectedItem()).getCode());

          return userParams;
        }

        @Override
        protected Map<String, FilePart> getFileParams() {
          Map<String, FilePart> fileParams = new HashMap<String, FilePart>();
          // The upload is taken from the drawable currently shown in profileImage, not from
          // picUri. Whatever onActivityResult drew there is sent under the "photo" field as
          // file_avatar.jpg.
          fileParams.put(imageKey, new FilePart("file_avatar.jpg", BitmapUtils.getFileDataFromDrawable(getBaseContext(), profileImage.getDrawable()), "image/jpg"));
          return fileParams;
        }
      };

      // Under Volley's DefaultRetryPolicy this allows one retry with multiplier 1.0. The first
      // attempt waits 40000 ms and the retry waits 40000 + 40000 × 1.0 = 80000 ms.
      registrationRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 1, 1.0f));

      // Queued on the shared Volley queue, and the callbacks above run on the main thread.
      VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(registrationRequest);

    } else {
      String message = getString(R.string.internet_connection);
      showErrorDialog(message);
    }
  }

  /**
   * Starts listening for network-provider fixes and turns each fix into a country name in the
   * country field. The previous listener is removed first so that repeated calls leave only one
   * registered.
   */
  private void requestLocationUpdate() {
    LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (mLocationListener != null) mLocationManager.removeUpdates(mLocationListener);
    mLocationListener = new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {

        // Geocodes with the device's default locale and asks for at most one address. Any
        // exception is printed and leaves the country field as it was.
        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
        List<Address> addresses;
        try {
          addresses = gcd.getFromLocation(location.getLatitude(), location
              .getLongitude(), 1);
          // An empty result also leaves the field unchanged.
          if (addresses.size() > 0) {
            countryInput.setText(addresses.get(0).getCountryName());
          }
        } catch (IOException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onProviderDisabled(String provider) {

      }

      @Override
      public void onProviderEnabled(String provider) {

      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {

      }
    };



    // Uses only the network provider with a 0 ms and 0 m threshold, so the listener fires on every
    // fix and rewrites the country each time; it is unregistered by the next lookup or onDestroy.
    mLocationManager.requestLocationUpdates(
        LocationManager.NETWORK_PROVIDER, 0, 0.0f, mLocationListener);

  }

  /**
   * Works out which of fine and coarse location are not yet granted. Below Android M every
   * permission counts as granted, so location updates start immediately. The runtime request uses
   * code 100, answered in onRequestPermissionsResult.
   */
  private void requestLocationPermission() {
    requiredLocationPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    requiredLocationPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

    locationPermissions = filterUngrantedPermissions(requiredLocationPermissions);

    if (VERSION.SDK_INT >= Build.VERSION_CODES.M && locationPermissions.size() > 1) {
      String permissionList[] = new String[locationPermissions.size()];
      permissionList = locationPermissions.toArray(permissionList);

      requestPermissions(permissionList, 100);
    } else {
      requestLocationUpdate();
      // Places the cursor after any existing country text. A geocoded name arrives later through
      // the listener.
      countryInput.setSelection(countryInput.getText().length());
    }
  }

  /**
   * The image chooser needs the camera permission, and storage read access on older releases,
   * before it opens.
   */
  private void requestCameraPermission() {
    requiredCameraPermissions.add(Manifest.permission.CAMERA);
    // From Android 13 on, this permission is neither needed nor ever granted.
    if (VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      requiredCameraPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    cameraPermissions = filterUngrantedPermissions(requiredCameraPermissions);

    // The request happens whenever a permission is missing; request code 107 is matched in
    // onRequestPermissionsResult, and 200 is the chooser result code.
    if (VERSION.SDK_INT >= Build.VERSION_CODES.M && cameraPermissions.size() > 0) {
      String permissionList[] = new String[cameraPermissions.size()];
      permissionList = cameraPermissions.toArray(permissionList);

      requestPermissions(permissionList, 107);
    } else {
      // Nothing is missing, so the chooser opens at once and its result returns to
      // onActivityResult under code 200.
      Intent intent = createImageChooserIntent();
      startActivityForResult(intent, 200);
    }
  }

  /**
   * Returns, in input order, the permissions not currently granted. Below Android M the result is
   * always empty because isPermissionGranted reports true there.
   */
  private ArrayList<String> filterUngrantedPermissions(ArrayList<String> permissions) {
    ArrayList<String> result = new ArrayList<String>();
    for (String permission : permissions) {
      if (!isPermissionGranted(permission)) {
        result.add(permission);
      }
    }
    return result;
  }

  /**
   * Copies the stream in 8 KB chunks into a new numbered file in the external cache and returns
   * that file. A null stream returns null without creating anything.
   */
  private File saveStreamToFile(InputStream streamResource) throws IOException {
    if (streamResource != null) {
      byte[] buffer = new byte[8192];
      int bytesRead;
      File resourceFile = createGooglePhotoFile();
      OutputStream out = new FileOutputStream(resourceFile);
      try {
        while ((bytesRead = streamResource.read(buffer)) != -1) {
          out.write(buffer, 0, bytesRead);
        }

        out.flush();
      } finally {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return resourceFile;
    }
    return null;
  }

  /**
   * The first entry of the option list acts as a placeholder, and the adapter disables it and
   * greys it out.
   */
  private void setupLanguageSpinner(){
    languageAdapter = new LanguageAdapter(this, R.layout.language_spinner_item, LanguageOption.getLanguageOptions());
    languageSpinner.setAdapter(languageAdapter);
  }

  /**
   * Despite the name, returns the path of a local cache copy of the content, not where the content
   * lives. IOException while copying is swallowed and leaves the path null.
   */
  public String getRealPathFromUri(Uri contentUri) {
    String path = null;
    InputStream inputStream = null;

    // A URI with no authority gives a null path; a stream that cannot be opened leaves inputStream
    // null, and the finally block then has nothing to close.
    if (contentUri.getAuthority() != null) {
      try {
        inputStream = getContentResolver().openInputStream(contentUri);
        File file = saveStreamToFile(inputStream);
        path = file.getPath();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {

      }
      finally
      {
        try {
          if (inputStream != null) inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return path;
  }

  /**
   * Parses the whole string as one JSON object and returns the string for the key. It returns null
   * when parsing fails or the key is absent, because JSONObject.getString throws for a missing
   * key.
   */
  public String getJsonValue(String json, String key){
    try {
      JSONObject jsonObject = new JSONObject(json);
      return jsonObject.getString(key);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Not cancelable by back or outside touch. Try Again reruns registerUser, which re-checks
   * connectivity, and Cancel only closes the dialog.
   */
  public void showErrorDialog(String message) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this);
    builder.setCancelable(false);
    builder.setMessage(message)
        .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            registerUser();
          }
        });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    builder.show();
  }

  // Email Validation
  boolean isValidEmail(CharSequence target) {
    return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
  }

  /**
   * The only password rule is a minimum length of 6 characters, and nothing else is checked.
   */
  boolean isValidPassword(String password) {
    return (password.length() >= 6);
  }

  /**
   * Get the URI of the selected image from the chooser or the camera.
   *
   * @param data The result intent, may be null.
   * @return Returns the camera output URI if the result is from the camera,
   * otherwise the data URI of the picked file.
   */
  public Uri getImageUriFromResult(Intent data) {
    // A null result intent counts as a camera result, so cameraImageUri is returned.
    boolean isCamera = true;

    if (data != null) {
      String action = data.getAction();
      // A gallery pick usually returns a content URI and no capture action, so isCamera is false.
      // A camera app that wrote to EXTRA_OUTPUT may return an intent with no URI and no "data"
      // extra, so isCamera is true.
      isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE)
          || (data.getData() == null && !data.hasExtra("data"));
    }
  /*
   * An intent is either returned from the camera OR the file data.
   * So when the data param is empty, it is from the camera.
   */
    return isCamera ? cameraImageUri : data.getData();
  }

  /*
   * access local file and camera
   */
  public Intent createImageChooserIntent() {
    // Set before the intents are built so that the result handler can find the photo. It is null
    // when the external cache is unavailable, and then camera apps get no EXTRA_OUTPUT.
    cameraImageUri = createProfileImageUri();

    final List < Intent > cameraIntents = new ArrayList<>();
    final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    final PackageManager packageManager = getPackageManager();
    final List < ResolveInfo > listCam = packageManager.queryIntentActivities(captureIntent, 0);
    // Creates one explicit intent per activity that can capture images, each pointed at the same
    // output URI.
    for (ResolveInfo res : listCam) {
      final Intent intent = new Intent(captureIntent);
      intent.setComponent(new ComponentName(res.activityInfo.packageName,
          res.activityInfo.name));
      intent.setPackage(res.activityInfo.packageName);

      if (cameraImageUri != null) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
      }

      cameraIntents.add(intent);
    }

    // Filesystem
    final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
    galleryIntent.setType("image/*");
    final List < ResolveInfo > listGallery =
        packageManager.queryIntentActivities(galleryIntent, 0);
    // Adds one explicit intent per activity that can return an image file.
    for (ResolveInfo res : listGallery) {
      final Intent intent = new Intent(galleryIntent);
      intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
      intent.setPackage(res.activityInfo.packageName);
      cameraIntents.add(intent);
    }

    // The chooser's main target is the DocumentsUI activity if it is listed, otherwise the last
    // intent added.
    Intent galleryIntentKitkat = cameraIntents.get(cameraIntents.size() - 1);
    for (Intent intent : cameraIntents) {
      if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
        galleryIntentKitkat = intent;
        break;
      }
    }
    // Removed from the list so that the main target does not appear twice in the chooser.
    cameraIntents.remove(galleryIntentKitkat);

    // Chooser of filesystem options.
    final Intent chooserIntent = Intent.createChooser(galleryIntentKitkat, getString(R.string.form_select_image));

    // Add all other intents
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents
        .toArray(new Parcelable[cameraIntents.size()]));

    return chooserIntent;
  }

  // Check Internet connectivity
  public boolean isNetworkConnected() {
    // Reports true only when an active network exists and is connected, which is checked before
    // each registration attempt.
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    return ni != null && ni.isConnected();
  }

  /**
   * Create profile image uri
   *
   * @return Uri
   */
  private Uri createProfileImageUri() {
    // Picks the first unused name. If profile1.png and profile2.png already exist, the new file is
    // profile3.png.
    File path = getExternalCacheDir();
    int num = 1;
    File profileImageFile = new File(path, "profile" + num + ".png");
    while (profileImageFile.exists()) {
      num++;
      profileImageFile = new File(path, "profile" + num + ".png");
    }
    // Returns null when external storage has no cache directory, and the camera intents then carry
    // no output URI.
    return path != null ? Uri.fromFile(profileImageFile) : null;
  }


  private void showProgress() {
    // The isShowing checks make repeated show or hide calls harmless.
    if (!progressDialog.isShowing()) progressDialog.show();
  }

  private void hideProgress() {
    if (progressDialog.isShowing()) progressDialog.dismiss();
  }

  /**
   * Shows each LanguageOption's name in a TextView. Position 0 is the placeholder: it is disabled
   * in the dropdown and drawn in charcoal, while the other entries are black.
   */
  class LanguageAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private int layoutResId;

    public LanguageAdapter(Activity activityContext, int resourceId,
                        List<LanguageOption> objects){
      super(activityContext, resourceId, objects);
      layoutResId = resourceId;
      inflater = activityContext.getLayoutInflater();
    }

    @Override
    public boolean isEnabled(int position){
      // Stops the placeholder from being picked in the dropdown. It can still be the initial
      // selection.
      if(position == 0)
        return false;
      else
        return true;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent){
      return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
      // The collapsed spinner uses the same item view, aligned to the start edge.
      TextView view = (TextView)createItemView(position, convertView, parent);
      view.setGravity(Gravity.START);
      return view;
    }

    /**
     * Inflates a new view on every call without reusing convertView. The layout's root must be a
     * TextView because of the cast.
     */
    private View createItemView(int position, View convertView, ViewGroup parent){
      final LanguageOption languageOption = (LanguageOption) getItem(position);

      TextView view = (TextView)inflater.inflate(layoutResId, null, true);
      view.setText(languageOption.getName());
      if(position == 0)
        view.setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.colorCharcoal, null));
      else
        view.setTextColor(Color.BLACK);

      return view;
    }

    public int getItemPosition(LanguageOption myLanguageOption) {
      return super.getPosition(myLanguageOption);
    }

    /**
     * Returns the same answer as ArrayAdapter's lookup. The argument must be a LanguageOption, or
     * the cast throws.
     */
    @Override
    public int getPosition(Object item) {
      return getItemPosition((LanguageOption) item);
    }
  }

  /**
   * Uses the same numbering as createProfileImageUri. It returns googlePhoto1.png, or the next
   * number not yet on disk.
   */
  private File createGooglePhotoFile() {
    int number = 1;
    File file = new File(getExternalCacheDir(), "googlePhoto" + number + ".png");

    while (file.exists()) {
      number++;
      file = new File(getExternalCacheDir(), "googlePhoto" + number + ".png");
    }

    return file;
  }

  /**
   * Runtime permissions apply from Android M (API 23) onward.
   */
  private boolean isRuntimePermissionNeeded() {
    if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return true;
    }

    return false;
  }

  /**
   * Below Android M, permissions are granted at install, so this reports true. From M onward it
   * asks checkSelfPermission.
   */
  private boolean isPermissionGranted(String permission) {
    if (isRuntimePermissionNeeded()) {
      if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
          return true;
        } else {
          return false;
        }
      }
    }

    return true;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.M)
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // Re-checks the live grant state of each permission that was asked for, rather than reading
    // grantResults.
    switch (requestCode) {
      case 100:
        // The denied lists are cleared on each result, so they hold only what this answer denied.
        // When the user denied without a rationale being shown, nothing further happens.
        deniedLocationPermissions.clear();
        for (String permission : locationPermissions) {
          if (isPermissionGranted(permission) == false) {
            deniedLocationPermissions.add(permission);
          }
        }

        if (deniedLocationPermissions.size() > 0) {
          if (VERSION.SDK_INT >= Build.VERSION_CODES.M &&
              shouldShowRequestPermissionRationale(deniedLocationPermissions.get(0))) {
            showConfirmDialog(
                "The location permissions are mandatory for the application. Please allow access.",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                      requestPermissions(deniedLocationPermissions.toArray(new String[deniedLocationPermissions.size()]), 100);
                    }
                  }
                });
          }
        } else {
          requestLocationUpdate();
        }
        break;
      case 107:
        // Same steps as the location case. When every camera permission is granted, it opens the
        // image chooser under request code 200.
        deniedCameraPermissions.clear();
        for (String permission : cameraPermissions) {
          if (isPermissionGranted(permission) == false) {
            deniedCameraPermissions.add(permission);
          }
        }

        if (deniedCameraPermissions.size() > 0) {
          if (VERSION.SDK_INT >= Build.VERSION_CODES.M &&
              shouldShowRequestPermissionRationale(deniedCameraPermissions.get(0))) {
            showConfirmDialog(
                "These cameraPermissions are mandatory for the application. Please allow access.",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                      requestPermissions(deniedCameraPermissions.toArray(new String[deniedCameraPermissions.size()]), 107);
                    }
                  }
                });
          }
        } else {
          Intent intent = createImageChooserIntent();
          startActivityForResult(intent, 200);
        }
        break;
    }
  }

  /**
   * Cancel has no listener, so it only closes the dialog and the denial stands.
   */
  private void showConfirmDialog(String message, android.content.DialogInterface.OnClickListener okListener) {
    new AlertDialog.Builder(FormActivity.this)
        .setMessage(message)
        .setPositiveButton("OK", okListener)
        .setNegativeButton("Cancel", null)
        .create()
        .show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      if (getImageUriFromResult(data) != null) {
        picUri = getImageUriFromResult(data);
        imageUriString = picUri.toString();
        // Google Photos content is first copied to a local cache file, and the view loads the URI
        // with EXIF-based rotation. Both paths show the launcher icon while loading and crop the
        // image to 500×500.
        boolean isGooglePhotoUri = imageUriString.startsWith("content://com.google.android.apps.photos.content");
        try {
          if (isGooglePhotoUri == true) {

            imageUriString = ("file://" + getRealPathFromUri(picUri));

            com.squareup.picasso.Picasso.with(getApplicationContext())
                .load(picUri)
                .placeholder(R.mipmap.ic_launcher)
                .resize(500, 500)
                .transform(new ExifOrientationTransformation(this, picUri))
                .centerCrop()
                .into(profileImage);

          } else {
            com.squareup.picasso.Picasso.with(getApplicationContext())
                .load(picUri)
                .placeholder(R.mipmap.ic_launcher)
                .resize(500, 500)
                .centerCrop()
                .into(profileImage);
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // Reached when no URI came back, for example a camera result with cameraImageUri null. The
        // thumbnail bitmap in the "data" extra is then shown directly.
        Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
        profileImage.setImageBitmap(imageBitmap);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mLocationListener != null) {
      ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved because the camera may cause this activity to be recreated before the result arrives.
    outState.putParcelable("pic_uri", picUri);
    outState.putParcelable("camera_uri", cameraImageUri);

  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {

    super.onRestoreInstanceState(savedInstanceState);
    picUri = savedInstanceState.getParcelable("pic_uri");
    cameraImageUri = savedInstanceState.getParcelable("camera_uri");

  }

  /**
   * Not cancelable, so the only way out is OK. That button opens the login screen, dismisses this
   * dialog through the dialog field, and closes the form.
   */
  private void showRegistrationSuccessDialog(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
    builder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            FormActivity.this.dialog.dismiss();
            finish();
          }
        });
    dialog = builder.create();
    dialog.show();
  }
}
