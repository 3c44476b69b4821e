/*
 * Shows the signed-in user's profile, lets the user edit the name and country and pick a new
 * avatar from a camera or gallery app, and posts the changes back. onCreateView reads the name and
 * email from SessionManager, then fetchProfile runs an authorized GET whose JSON fills the inputs,
 * the avatar and the badge row. The toolbar edit button unlocks the inputs, and the save button
 * validates them and calls updateProfile, which sends a multipart POST built from fullName,
 * emailValue and countryValue plus the current avatar drawable. The camera button checks runtime
 * permissions with request code 107, then starts a chooser with code 200, and onActivityResult
 * loads the chosen image into the avatar. cameraUri is shared by createChooserIntent,
 * resolveImageUri and the saved instance state, so a camera result still finds its file after the
 * fragment is recreated.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar edit button, the save button and the camera button;
 * onClick tells them apart by view id.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    SessionManager session;
    TextView nameText;
    TextView emailText;
    CircleImageView avatarView;
    /**
     * Session values copied in onCreateView; both requests read its access_token entry when they
     * build their headers, so onCreateView must have run before either request is sent.
     */
    HashMap<String, String> userDetails;
    EditText nameInput;
    EditText emailInput;
    EditText countryInput;
    Button saveButton;
    CircleImageView cameraButton;
    LinearLayout badgeHolder;
    /**
     * Email taken from the session; it is shown in the header and written into the email input
     * when the profile loads, so an email in the GET response is not used.
     */
    String savedEmail;
    /////////////////JSON TAGS
    private String profileKey = "profile";
    /**
     * Keys read from the profile JSON object; the ...Param names below are the form field names of
     * the update request.
     */
    private String idKey = "id";
    private String nameKey = "name";
    private String countryKey = "country";
    private String photoKey = "photo";
    private String roleKey = "role";
    private String nameParam = "name";
    private String countryParam = "country";
    private String photoParam = "photo";
    private String roleParam = "role";
    private String emailParam = "email";
    private String badgeKey = "badge";
    private String starsKey = "stars";

    /**
     * Trimmed input values captured when save is tapped; getParams in updateProfile reads them
     * later, so a retry sends the values from the last save tap.
     */
    String fullName;
    String emailValue;
    /**
     * Only read by the blank-form check on save, where null counts as blank.
     */
    String photoUrl;
    String countryValue;

    /**
     * Tag passed along with the GET request when it is added to the AppController queue.
     */
    String requestTag = "json_obj_req";

    /**
     * Created in onCreateView; showProgress and hideProgress check isShowing first, so repeated
     * calls neither stack nor dismiss twice.
     */
    private ProgressDialog progressDialog;

    /**
     * Uri of the last image result, set in onActivityResult.
     */
    Uri pictureUri;
    /**
     * File Uri the camera app is asked to write to; createCameraImageUri sets it and onCreate
     * restores it.
     */
    Uri cameraUri;

    //for permission
    private ArrayList<String> pendingPermissions;
    /**
     * Rebuilt on each result for request 107 and passed again to requestPermissions from the
     * rationale dialog.
     */
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    /**
     * Permission names appended on each camera tap and not cleared here, so repeated taps add the
     * same names again; filterUngranted copies each ungranted entry into pendingPermissions.
     */
    private ArrayList<String> requestedPermissions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file Uri written by onSaveInstanceState, so a camera result that
        // arrives after recreation still resolves to the same file.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // The toolbar belongs to the host activity, so its layout has to contain R.id.toolbar with
        // a menu_btn_layout child; if either is absent, findViewById returns null and the next
        // call throws.
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.toolbar_title_profile));
        LinearLayout editButton = (LinearLayout) mToolbar.findViewById(R.id.menu_btn_layout);
        editButton.setVisibility(View.VISIBLE);

        session = new SessionManager(getContext());
        nameText = (TextView) view.findViewById(R.id.name);
        emailText = (TextView) view.findViewById(R.id.email);
        avatarView = (CircleImageView) view.findViewById(R.id.avatar);

        // Name and email come from the stored session, so the header is filled at once, before the
        // network profile arrives.
        userDetails = session.getUserDetails();

        String name = userDetails.get("name");
        savedEmail = userDetails.get("email");

        nameText.setText(name);
        emailText.setText(savedEmail);

        nameInput = (EditText) view.findViewById(R.id.profile_name);
        emailInput = (EditText) view.findViewById(R.id.profile_email);
        countryInput = (EditText) view.findViewById(R.id.profile_country);
        saveButton = (Button) view.findViewById(R.id.button_save);
        cameraButton = (CircleImageView) view.findViewById(R.id.img_camera);
        badgeHolder = (LinearLayout) view.findViewById(R.id.badge_holder);

        // The name stays read-only until the toolbar edit button enables it in onClick.
        nameInput.setEnabled(false);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss it while a request runs; the response and
        // error listeners hide it.
        progressDialog.setCancelable(false);

        // The GET starts on every view creation, and its response fills the badge row.
        fetchProfile();

        editButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the picked Uri across recreation. It is only written here; nothing in this class
        // reads it back. The camera's file Uri is kept too, and onCreate reads it back for a
        // result that comes after the activity was recreated.
        savedInstanceState.putParcelable("pic_uri", pictureUri);
        savedInstanceState.putParcelable("camera_uri", cameraUri);
    }

    // copies the picked image into the cache so that it has a file path
    public String getPathFromUri(Uri contentUri) {
        // Only Uris with an authority are copied; a content Uri has one, while a Uri without an
        // authority gets null straight away.
        String authority = contentUri.getAuthority();
        if (authority == null) {
            return null;
        }

        InputStream inputStream = null;
        try {
            inputStream = getActivity().getContentResolver().openInputStream(contentUri);
            // copyStreamToFile writes the bytes into a new googlePhotoN.png in the external cache,
            // and the path of that file is the result.
            return copyStreamToFile(inputStream).getPath();
        } catch (IOException e) {
            // no local copy, null is returned
        } finally {
            // Closing in finally releases the stream after both a successful copy and an
            // IOException.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled, and super is called only inside this branch, so a cancelled
        // pick leaves the avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // resolveImageUri returns either the picked content Uri or cameraUri; null sends the
            // result to the thumbnail branch, for example an intent with a "data" extra but no Uri
            // and no capture action.
            if (resolveImageUri(intent) != null) {
                pictureUri = resolveImageUri(intent);
                // Both branches resize to 500x500 and center-crop; only Uris from this photos
                // provider also get a local copy and ExifOrientationTransformation.
                boolean isGoogleOrGalleryNewPhoto = pictureUri.toString().startsWith("content://com.google.android.apps.photos.content");

                try {
                    if (isGoogleOrGalleryNewPhoto) {
                        //get path from uri because of google photos
                        getPathFromUri(pictureUri);
                        Picasso.with(getActivity().getApplicationContext())
                                .load(pictureUri)
                                .resize(500, 500)
                                .transform(new ExifOrientationTransformation(getActivity().getApplicationContext(), pictureUri))
                                .centerCrop()
                                .into(avatarView);

                    } else {
                        Picasso.with(getActivity().getApplicationContext())
                                .load(pictureUri)
                                .resize(500, 500)
                                .centerCrop()
                                .into(avatarView);

                    }

                } catch (Exception e) {
                    // Any failure while building the Picasso load is printed, and the avatar keeps
                    // its previous image.
                    e.printStackTrace();
                }

            } else {
                //if using camera image
                Bitmap selectedBitmap = (Bitmap) intent.getExtras().get("data");
                // The "data" extra holds a small bitmap from the camera; it becomes the avatar,
                // and updateProfile later uploads whatever drawable the avatar holds at that
                // moment.
                avatarView.setImageBitmap(selectedBitmap);
            }

            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    //permission
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 107, used by the camera button, is handled; any other code falls
        // through the switch with no effect.
        switch (requestCode) {
            case 107:
                // Each pending permission is checked again instead of reading grantResults, so a
                // permission granted in the meantime also counts as granted.
                deniedPermissions.clear();
                for (String permission : pendingPermissions) {
                    if (!hasPermission(permission)) {
                        deniedPermissions.add(permission);
                    }
                }

                // When something is still denied, the rationale dialog appears only if the system
                // says a rationale is due for the first denied permission; otherwise nothing
                // happens, for example after the user chose not to be asked again.
                if (deniedPermissions.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(deniedPermissions.get(0))) {
                        showAlert(getString(R.string.permission_warning_message), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Asking again with the same code 107 routes the answer back
                                    // through this method.
                                    requestPermissions(
                                            deniedPermissions.toArray(new String[deniedPermissions.size()]), 107
                                    );
                                }
                            }
                        });
                    }
                } else if (deniedPermissions.isEmpty()) {
                    // Every pending permission is now granted, so the image chooser opens with
                    // request code 200.
                    startActivityForResult(createChooserIntent(), 200);
                }
                break;
        }
    }

    /**
     * Returns null for a null stream; otherwise it copies the stream in 8 KB chunks into a fresh
     * cache file and returns that file.
     */
    private File copyStreamToFile(InputStream inputStream) throws IOException {
        if (inputStream != null) {

            byte[] buffer = new byte[8192];
            File pictureFile = createGooglePhotoFile();

            // The output stream is opened before the try, so an IOException from the
            // FileOutputStream constructor goes straight to the caller.
            OutputStream out = new FileOutputStream(pictureFile);

            int bytesRead;
            try {
                // read returns -1 at end of stream, and each pass writes only the bytesRead bytes
                // that were filled, so a short last chunk of, say, 1000 bytes is not padded out to
                // 8192.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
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

            return pictureFile;
        }
        return null;
    }

    /**
     * Loads the profile with a GET when a network is up; without one it shows the retry dialog
     * with action "get", whose Try again button calls this method again.
     */
    private void fetchProfile() {
        if (isNetworkAvailable()) {

            showProgress();

            Response.Listener<String> response = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    hideProgress();

                    try {
                        JSONObject jObj = new JSONObject(response);

                        // optJSONObject returns null when the profile key is missing; the null
                        // access that follows is caught by the catch below, and the form stays
                        // empty.
                        JSONObject userObj = jObj.optJSONObject(profileKey);

                        String id = userObj.optString(idKey);
                        String name = userObj.optString(nameKey);
                        String country = userObj.optString(countryKey);
                        String photo = userObj.optString(photoKey);
                        // optInt yields 0 for a missing key, and addBadges draws nothing when both
                        // counts are zero.
                        int star = userObj.optInt(starsKey);
                        int trophy = userObj.optInt(badgeKey);

                        addBadges(star,trophy);

                        nameInput.setText(name);
                        countryInput.setText(country);
                        // The email input is filled from the session, not from the response.
                        emailInput.setText(savedEmail);

                        // Picasso shows the placeholder until the photo URL finishes loading.
                        Picasso.with(getActivity().getApplicationContext()).load(photo).placeholder(R.mipmap.placeholder).into(avatarView);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            Response.ErrorListener errorMessage = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A screen left while the request ran has no activity for a dialog.
                    if (!isAdded()) {
                        hideProgress();
                        return;
                    }

                    // Responses with a body are handled by status: 401 logs out and finishes the
                    // host activity, 500 offers a retry, and any other status only hides the
                    // progress dialog.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        switch (networkResponse.statusCode) {
                            case 401:

                                session.logoutUser();
                                getActivity().finish();

                                break;
                            case 500:

                                showRetryDialog(getString(R.string.internal_error), "get");

                                break;
                        }
                    } else if (error.getClass().equals(TimeoutError.class)) {

                        showRetryDialog(getString(R.string.json_time_out_error), "get");

                    } else if (error.getClass().equals(NoConnectionError.class)) {

                        showRetryDialog(getString(R.string.json_server_connect_error), "get");

                    }

                    // Reached after each branch above, so the progress dialog is hidden even when
                    // a retry dialog opens on top of it.
                    hideProgress();
                }
            };

            // StringRequest hands the body to the listener above as a String.
            StringRequest jsonobj = new StringRequest(Request.Method.GET, "https://app.example/api/v1/profile", response, errorMessage) {
                @Override
                public Map<String, String> getHeaders() {
                    // The token is read when Volley asks for the headers, from the userDetails map
                    // filled in onCreateView.
                    String apikey = userDetails.get("access_token");

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", "Bearer " + apikey);
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonobj, requestTag);
        }else{

            showRetryDialog(getString(R.string.internet_connection), "get");

        }

    }

    /**
     * Posts the edited profile as multipart form data together with the avatar image; on success
     * the session is updated and the host activity is replaced by a new MainActivity.
     */
    private void updateProfile(){
        if (isNetworkAvailable()) {

            showProgress();

            Response.Listener<NetworkResponse> response = new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {

                    // The body bytes are decoded with the platform default charset.
                    String jsonString = new String(response.data);

                    try {
                        JSONObject obj = new JSONObject(jsonString);

                        // getJSONObject throws JSONException when the key is missing, and the
                        // catch below then only hides the progress dialog.
                        JSONObject userObj =  obj.getJSONObject(profileKey);

                        String id = userObj.optString(idKey);
                        String name = userObj.optString(nameKey);
                        String country = userObj.optString(countryKey);
                        String role = userObj.optString(roleKey);
                        String photo = userObj.optString(photoKey);

                        // The session gets the new name and photo URL before the attach check, so
                        // it is updated even if the screen was left.
                        session.updateUser(name, photo);

                        hideProgress();
                        // A screen left while the request ran has no activity to tell or restart.
                        if (!isAdded()) {
                            return;
                        }

                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.profile_updated_message), Toast.LENGTH_LONG).show();

                        // Opens a new MainActivity without a transition animation and finishes the
                        // current activity, so the host is replaced by a fresh instance.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                        getActivity().finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgress();
                    }
                }
            };

            Response.ErrorListener errorMessage = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A screen left while the request ran has no activity for a dialog.
                    if (!isAdded()) {
                        hideProgress();
                        return;
                    }

                    // Same handling as in fetchProfile, but a retry calls updateProfile, which
                    // reuses the values captured at the last save.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        switch (networkResponse.statusCode) {
                            case 401:

                                session.logoutUser();
                                getActivity().finish();

                                break;
                            case 500:

                                showRetryDialog(getString(R.string.internal_error), "update");

                                break;
                        }
                    } else if (error.getClass().equals(TimeoutError.class)) {

                        showRetryDialog(getString(R.string.json_time_out_error), "update");

                    } else if (error.getClass().equals(NoConnectionError.class)) {

                        showRetryDialog(getString(R.string.json_server_connect_error), "update");

                    }

                    hideProgress();
                }
            };

            // MultipartRequest delivers a NetworkResponse, so the body is decoded by hand in the
            // listener above; this request is queued through VolleySingleton, while the GET goes
            // through AppController.
            MultipartRequest jsonobj = new MultipartRequest(Request.Method.POST, "https://app.example/api/v1/profile", response, errorMessage) {
                @Override
                public Map<String, String> getHeaders() {
                    String apikey = userDetails.get("access_token");

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", "Bearer " + apikey);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Capitalizes only the first character, for example "abc def" becomes "Abc
                    // def"; fullName must not be empty, which the save handler checks before
                    // calling updateProfile.
                    String fullNameUpperCase = fullName.substring(0, 1).toUpperCase() + fullName.substring(1);

                    params.put(nameParam, fullNameUpperCase);
                    params.put(emailParam, emailValue);
                    params.put(countryParam, countryValue);

                    // role is sent as the fixed value "student" on every update.
                    params.put(roleParam, "student");

                    return params;
                }

                @Override
                protected Map<String, FilePart> getFileParams() {
                    Map<String, FilePart> params = new HashMap<>();
                    // BitmapUtils turns the avatar's current drawable into bytes sent as
                    // file_avatar.jpg under the photo field, so whatever image the avatar shows at
                    // that moment is uploaded, picked or not.
                    params.put(photoParam, new FilePart("file_avatar.jpg", BitmapUtils.getFileDataFromDrawable(getActivity().getBaseContext(), avatarView.getDrawable()), "image/jpg"));

                    return params;
                }
            };

            // Adding request to request queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(jsonobj);
        }else{

            showRetryDialog(getString(R.string.internet_connection), "update");

        }
    }

    // alert with an OK button that runs the given listener
    private void showAlert(String message, DialogInterface.OnClickListener clickListener) {
        // Uses getActivity as the dialog context, so the fragment must be attached; Cancel closes
        // the dialog without running anything.
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getString(R.string.button_ok), clickListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * Returns a new list of the entries hasPermission reports as missing, in their original order;
     * below Marshmallow it is always empty.
     */
    private ArrayList<String> filterUngranted(ArrayList<String> permissions) {
        ArrayList<String> filtered = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                filtered.add(permission);
            }
        }
        return filtered;
    }

    @SuppressWarnings("deprecation")
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @SuppressWarnings("deprecation")
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Picks the first free name among profile1.png, profile2.png and so on in the external cache;
     * with profile1 and profile2 present it returns profile3.png, and it stores the Uri in
     * cameraUri as well as returning it.
     */
    private Uri createCameraImageUri() {
        File root = getActivity().getExternalCacheDir();
        File img = new File(root, "profile" + 1 + ".png");
        int imgcount = 1;
        while (img.exists()) {
            imgcount++;
            img = new File(root, "profile" + imgcount + ".png");
        }

        // Without an external cache dir, root is null, the loop above checks bare relative names,
        // and cameraUri becomes null, so no EXTRA_OUTPUT is added.
        if (root != null) {
            cameraUri = Uri.fromFile(img);
        }
        else
            cameraUri = null;

        return cameraUri;
    }

    /**
     * Always true up to Lollipop MR1, where permissions are granted at install time; from
     * Marshmallow on, ActivityCompat checks the actual grant.
     */
    private boolean hasPermission(String permission) {
        if (needsRuntimePermissions()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return true;
    }

    private boolean needsRuntimePermissions() {
        // True from API 23 on, since LOLLIPOP_MR1 is API 22.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Same free-name search as createCameraImageUri but with googlePhotoN.png names; it only
     * chooses the name, and the FileOutputStream in copyStreamToFile creates the file.
     */
    private File createGooglePhotoFile() {
        File root = getActivity().getExternalCacheDir();
        int imgCount = 1;

        File imgFile = new File(root, "googlePhoto" + imgCount + ".png");
        while (imgFile.exists()) {
            imgCount++;
            imgFile = new File(getActivity().getExternalCacheDir(), "googlePhoto" + imgCount + ".png");
        }
        return imgFile;
    }

    /**
     * Stars are drawn only when there is no trophy: stars 3 with trophy 0 gives three star icons,
     * while stars 3 with trophy 2 gives a single trophy icon, because a nonzero trophy count adds
     * just one icon.
     */
    private void addBadges(int star,int trophy){
        if (star != 0 && trophy==0){
            for (int i = 0; i < star; i++) {
                //Create the ImageView
                ImageView img = new ImageView(getActivity().getApplicationContext());
                img.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                img.setImageResource(R.drawable.ic_star);

                badgeHolder.addView(img);
            }
        }

        if (trophy != 0){
            //Create the ImageView
            ImageView img = new ImageView(getActivity().getApplicationContext());
            img.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            img.setImageResource(R.drawable.ic_trophy);

            badgeHolder.addView(img);
        }

    }

    /**
     * A dialog that cannot be cancelled; its Try again button reruns fetchProfile for "get" or
     * updateProfile for "update", the match ignores case, and an unknown action does nothing.
     */
    public void showRetryDialog(String msg, final String action){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        builder.setMessage(msg);

        builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                if(action.equalsIgnoreCase("get")){
                    fetchProfile();
                }
                if(action.equalsIgnoreCase("update")){
                    updateProfile();
                }
            }

        });

        builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Builds one chooser covering each camera app and each image picker the PackageManager finds;
     * createCameraImageUri runs first, so each chooser gets a fresh file name.
     */
    public android.content.Intent createChooserIntent() {
        cameraUri = createCameraImageUri();
        List<android.content.Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getActivity().getPackageManager();

        // collect all camera intents
        android.content.Intent captureIntent = new android.content.Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

        for (ResolveInfo res : listCam) {
            android.content.Intent intent = new android.content.Intent(captureIntent);
            // Setting the component aims each intent at one exact activity, so the chooser lists
            // every app as its own entry.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            // With EXTRA_OUTPUT set, the camera app writes the full image to cameraUri instead of
            // returning only a thumbnail.
            if (cameraUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            }

            allIntents.add(intent);
        }

        // collect all gallery intents
        android.content.Intent galleryIntent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            android.content.Intent intent = new android.content.Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);

        }



        // the main intent is the last in the list, or the documents picker if present
        android.content.Intent mainIntent = allIntents.get(allIntents.size() - 1);
        // When no camera or gallery app is found, allIntents is empty and the get just above
        // throws IndexOutOfBoundsException.
        for (android.content.Intent intent : allIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // The main intent is removed so that it is not listed twice, once as the chooser target
        // and once among EXTRA_INITIAL_INTENTS.
        allIntents.remove(mainIntent);

        // Create a chooser from the main  intent
        android.content.Intent chooserIntent = android.content.Intent.createChooser(mainIntent, getString(R.string.profile_select_image));

        // Add all other intents
        chooserIntent.putExtra(android.content.Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        return chooserIntent;
    }

    /**
     * Reads cameraUri and the intent only, with no side effects, so onActivityResult can call it
     * twice for one result.
     */
    public Uri resolveImageUri(android.content.Intent data) {
        boolean isCamera = true;
        if (data != null) {
            String action = data.getAction();
            isCamera = MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                    || (data.getData() == null && !data.hasExtra("data"));

        }

        // When data is null, isCamera stays true, so cameraUri is returned without touching data.
        // A gallery result returns the picked content Uri, and a camera result returns the file
        // Uri that was passed as EXTRA_OUTPUT. A result with neither a Uri nor a "data" thumbnail
        // counts as a camera that wrote its picture to that file.
        return isCamera ? cameraUri : data.getData();
    }

    /**
     * Checking if the device is connected to Network
     *
     * @return boolean
     */
    public boolean isNetworkAvailable() {
        // Needs an attached fragment, since getContext returns null otherwise; it reports true
        // only when an active network exists and says it is connected.
        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
        return nwInfo != null && nwInfo.isConnected();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            // Camera tap: missing permissions are requested with code 107 and the chooser waits
            // for onRequestPermissionsResult; with nothing missing, or below Marshmallow, the
            // chooser opens right away with code 200.
            case R.id.img_camera:
                //check permission
                requestedPermissions.add(Manifest.permission.CAMERA);
                // From Android 13 on, this permission is neither needed nor ever granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    requestedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                // Only ungranted entries are requested, so a partly granted set asks just for the
                // rest.
                pendingPermissions = filterUngranted(requestedPermissions);

                //only request on M and above when a permission is missing
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pendingPermissions.size() > 0) {
                    requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 107);
                } else {
                    startActivityForResult(createChooserIntent(), 200);
                }


                break;
            // Edit mode: shows the save and camera buttons, enables the name field and moves each
            // cursor to the end of its text.
            case R.id.menu_btn_layout:
                saveButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
                nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                nameInput.setEnabled(true);
                nameInput.setSelection(nameInput.getText().length());
                countryInput.setSelection(countryInput.getText().length());

                cameraButton.setVisibility(View.VISIBLE);

                break;
            case R.id.button_save:

                // Values are kept in fields because getParams in updateProfile reads them when
                // Volley builds the request, and a retry reuses them.
                fullName = nameInput.getText().toString().trim();
                emailValue = emailInput.getText().toString().trim();

                countryValue = countryInput.getText().toString().trim();

                // The blank-form message needs every field blank; otherwise only a blank name
                // blocks the update, so an empty name with a country filled in gives the
                // blank-name message.
                if (fullName.equals("") && emailValue.equals("") && (photoUrl == null || photoUrl.equals("")) && countryValue.equals("")) {

                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.validate_blank_form), Toast.LENGTH_LONG).show();

                } else {
                    if (!fullName.isEmpty()) {
                        updateProfile();
                    } else {

                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.profile_validate_blank_name), Toast.LENGTH_LONG).show();

                    }
                }

                break;
        }

    }

}
