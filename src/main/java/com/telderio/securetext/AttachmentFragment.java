/*
 * Lets the user attach one photo to a message, either from the camera or from the photo library,
 * and keeps it until it is removed or the message is sent. The camera path asks for the permission
 * first. The answer can arrive through onRequestPermissionsResult or through a broadcast from the
 * host, and cameraPermissionPending makes only the first of them open the camera. onActivityResult
 * passes the photo to attachImage, where a worker thread copies, shrinks, rewrites and uploads it.
 * onImageUploaded then runs on the UI thread, stores localPath, serverFileName and imageBytes,
 * tells the host and shows a thumbnail. cameraFile carries the camera's target file from
 * openCamera to onActivityResult.
 */
package com.telderio.securetext;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.HttpClientUploadImage;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.SecureTextAttachments;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Attachments page (index 0) of SecureTextsPostAttchmentsFragment. The user takes a photo with
 * the camera or picks one from the photo library; the photo is scaled down, saved under
 * files/attachements/images/, uploaded (POST /file/attachment.json) and handed to the host
 * through INewMessage.getAttachmentFile(localPath, serverFileName, bytes, "ADD"). Removing it
 * hands the same values with "DELETE". One attachment is kept at a time.
 */
public class AttachmentFragment extends Fragment {
    private static final String TAG = "AttachmentFragment";

    /**
     * Same request code as NewSecureTextMessageActivity, which rebroadcasts the result as
     * VST_CAMERA_PERMISSIONS.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 2332;
    /**
     * The two codes must differ, because onActivityResult tells a camera result from a library
     * result by this value alone.
     */
    private static final int RESULT_CAMERA_IMAGE = 4211;
    private static final int RESULT_LIBRARY_IMAGE = 4212;

    /** Longest side of the uploaded photo in pixels. */
    private static final int MAX_IMAGE_SIZE = 1024;
    /**
     * JPEG quality on the 0–100 scale Bitmap.compress takes.
     */
    private static final int JPEG_QUALITY = 80;
    /**
     * The thumbnail is decoded at a quarter of the width and height, so a 1024x768 upload shows as
     * 256x192.
     */
    private static final int THUMBNAIL_SAMPLE_SIZE = 4;

    /**
     * Receives both the ADD and the DELETE callbacks. The host activity is cast to this type in
     * onAttach.
     */
    private INewMessage newMessageInterface;

    private Button btnTakePicture;
    private Button btnChooseFromLibrary;
    private RelativeLayout attachmentHolder;
    private ImageView ivAttachment;
    private ImageView ivRemove;
    /**
     * Shown for the whole copy, scale and upload. It is closed in onImageUploaded, or in onDestroy
     * if the fragment dies first.
     */
    private ProgressDialog progressDialog;

    /** File the camera writes to; set while the camera is open. */
    private File cameraFile;

    /** The attached photo: local path, name on the server and the uploaded bytes. */
    private String localPath;
    private String serverFileName;
    /**
     * Also serves as the has-attachment flag: showAttachment hides the holder when this is null.
     */
    private byte[] imageBytes;

    /** Set while the camera permission is being asked for, so the answer opens the camera once. */
    private boolean cameraPermissionPending;

    /**
     * Built in onStart and dropped in onStop, so it only listens while the fragment is started.
     */
    private BroadcastReceiver cameraPermissionReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement INewMessage.
        newMessageInterface = (INewMessage) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_msg_attachment, container, false);

        btnTakePicture = (Button) view.findViewById(R.id.btn_tk_picture);
        btnChooseFromLibrary = (Button) view.findViewById(R.id.btn_choose_frm_library);
        attachmentHolder = (RelativeLayout) view.findViewById(R.id.attachementParent);
        ivAttachment = (ImageView) view.findViewById(R.id.galleryimg);
        ivRemove = (ImageView) view.findViewById(R.id.ivCrossImage);

        btnTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTakePictureClicked();
            }
        });
        btnChooseFromLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseFromLibraryClicked();
            }
        });
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveClicked();
            }
        });

        // When the view is rebuilt while the fields still hold a photo, its thumbnail is shown
        // again right away.
        showAttachment();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        cameraPermissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra counts as a denial.
                onCameraPermissionResult(intent.getBooleanExtra("VST_CAMERA_PERMISSIONS_ALLOWED", false));
            }
        };
        IntentFilter filter = new IntentFilter("VST_CAMERA_PERMISSIONS");
        // The broadcast comes from the host activity of this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flag keeps other apps from reaching the receiver. Older versions
            // take no flag.
            getActivity().registerReceiver(cameraPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(cameraPermissionReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cameraPermissionReceiver != null) {
            // Nulling the field makes a second onStop harmless.
            getActivity().unregisterReceiver(cameraPermissionReceiver);
            cameraPermissionReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The upload thread may still be running at this point, so its dialog is closed here
        // rather than left on screen.
        dismissProgress();
    }

    /**
     * Forwarded by SecureTextsPostAttchmentsFragment; only the camera request is handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array, as when the request is cancelled, counts as a denial.
            onCameraPermissionResult(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void onCameraPermissionResult(boolean allowed) {
        // Ignores answers to permission requests this fragment did not start. It also ignores the
        // second copy of an answer that arrives both here and by broadcast.
        if (!cameraPermissionPending) {
            return;
        }
        cameraPermissionPending = false;
        VSTLogger.i(TAG, "::onCameraPermissionResult() allowed=" + allowed);
        // A denial ends the flow without any message to the user.
        if (allowed) {
            openCamera();
        }
    }

    private void onTakePictureClicked() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // When the permission is already granted, the camera opens without showing the dialog.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            cameraPermissionPending = true;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    /**
     * Opens the camera app; it writes the photo to a new file under files/attachements/images/,
     * shared through the app's FileProvider.
     */
    private void openCamera() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles ACTION_IMAGE_CAPTURE, nothing happens beyond the log line.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) == null) {
            VSTLogger.i(TAG, "::openCamera() no camera app found.");
            return;
        }
        try {
            // The empty target file exists before the camera starts. onActivityResult either keeps
            // it or deletes it.
            cameraFile = createImageFile();
        } catch (IOException e) {
            VSTLogger.e(TAG, "::openCamera() unable to create the image file.", e);
            return;
        }
        // The authority must match the FileProvider declared for the app, or getUriForFile throws.
        Uri photoUri = FileProvider.getUriForFile(activity, "com.telderio.fileprovider", cameraFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // These grants let the camera app write through the content URI to a file in private
        // storage.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePictureIntent, RESULT_CAMERA_IMAGE);
    }

    private void onChooseFromLibraryClicked() {
        Intent libIntent = new Intent(Intent.ACTION_PICK);
        libIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        libIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no app answers ACTION_PICK, a chooser over the same intent is started instead.
        if (getActivity() != null && libIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(libIntent, RESULT_LIBRARY_IMAGE);
        } else {
            startActivityForResult(Intent.createChooser(libIntent, getString(R.string.choose_photo_lib)), RESULT_LIBRARY_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled camera run deletes its empty file. A cancelled library pick has created
            // no file yet, so there is nothing to delete.
            if (requestCode == RESULT_CAMERA_IMAGE && cameraFile != null) {
                cameraFile.delete();
                cameraFile = null;
            }
            return;
        }
        if (requestCode == RESULT_CAMERA_IMAGE && cameraFile != null) {
            File file = cameraFile;
            // The field is cleared before the work starts, so a later result cannot pick up this
            // file again.
            cameraFile = null;
            attachImage(file, null);
        } else if (requestCode == RESULT_LIBRARY_IMAGE && data != null && data.getData() != null) {
            try {
                attachImage(createImageFile(), data.getData());
            } catch (IOException e) {
                VSTLogger.e(TAG, "::onActivityResult() unable to create the image file.", e);
            }
        }
    }

    /**
     * Scales the photo, saves it in file and uploads it, off the UI thread; then shows it and hands
     * it to the host. Needs a network connection.
     *
     * @param file
     *            the photo's file (the camera's output), or the file the picked photo is copied to
     * @param source
     *            the picked photo, or null when file already holds it
     */
    private void attachImage(final File file, final Uri source) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Without a connection the photo cannot be uploaded, so its file is deleted, including a
        // camera photo just taken.
        if (!ConnectionDetector.isConnectingToInternet(activity)) {
            Toast.makeText(activity, getString(R.string.screen_attachment_network_required_error_msg), Toast.LENGTH_LONG).show();
            file.delete();
            return;
        }
        // The dialog is shown on the UI thread before the worker starts, so a second tap cannot
        // start another upload while this one runs.
        progressDialog = ProgressDialog.show(activity, "", getString(R.string.please_wait));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The results stay null on any failure, and onImageUploaded treats a null as
                // failed.
                byte[] bytes = null;
                String uploadedName = null;
                boolean outOfMemory = false;
                try {
                    if (source != null) {
                        copy(activity.getContentResolver().openInputStream(source), file);
                    }
                    bytes = scaleImage(file);
                    if (bytes != null) {
                        uploadedName = upload(file.getName(), bytes);
                    }
                } catch (OutOfMemoryError e) {
                    VSTLogger.e(TAG, "::attachImage() out of memory.", e);
                    outOfMemory = true;
                } catch (Exception e) {
                    VSTLogger.e(TAG, "::attachImage()", e);
                }
                final byte[] resultBytes = bytes;
                final String resultName = uploadedName;
                final boolean resultOutOfMemory = outOfMemory;
                // The results are handed back to the UI thread because onImageUploaded touches
                // views and the host.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageUploaded(file, resultBytes, resultName, resultOutOfMemory);
                    }
                });
            }
        }).start();
    }

    private void onImageUploaded(File file, byte[] bytes, String uploadedName, boolean outOfMemory) {
        dismissProgress();
        // A missing byte array, a missing server name or an empty server name all count as a
        // failed attempt.
        if (bytes == null || uploadedName == null || uploadedName.length() == 0) {
            file.delete();
            // getString needs an attached fragment, and the fragment may have been detached while
            // the upload ran.
            if (isAdded()) {
                int msg = outOfMemory ? R.string.screen_attachment_out_of_memory_error : R.string.alert_ServerError_msg;
                Toast.makeText(getActivity(), getString(msg), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The host keeps a single attachment, so the one before is dropped.
        if (localPath != null && !localPath.equals(file.getAbsolutePath())) {
            // The replaced photo's file is deleted. The host's list is replaced by the ADD call
            // below.
            new File(localPath).delete();
        }
        localPath = file.getAbsolutePath();
        serverFileName = uploadedName;
        imageBytes = bytes;
        VSTLogger.i(TAG, "::onImageUploaded() local=" + localPath + " server=" + serverFileName);
        if (newMessageInterface != null) {
            // The same three values are held here so the later DELETE call can hand them back
            // unchanged.
            newMessageInterface.getAttachmentFile(localPath, serverFileName, imageBytes, "ADD");
        }
        showAttachment();
    }

    /**
     * Removes the attachment from the message and deletes the local copy.
     */
    private void onRemoveClicked() {
        // Nothing is attached, so there is nothing to remove.
        if (localPath == null) {
            return;
        }
        if (newMessageInterface != null) {
            // The host is told before the file goes, with the values it was given on ADD.
            newMessageInterface.getAttachmentFile(localPath, serverFileName, imageBytes, "DELETE");
        }
        new File(localPath).delete();
        clearAttachment();
    }

    /**
     * Forgets the attachment after the message was sent; the files stay for the chat screen.
     */
    public void resetAttachmentFragment() {
        // Unlike onRemoveClicked, this neither sends DELETE nor deletes the file.
        clearAttachment();
    }

    private void clearAttachment() {
        localPath = null;
        serverFileName = null;
        imageBytes = null;
        showAttachment();
    }

    private void showAttachment() {
        // The views do not exist before onCreateView, so calls made earlier do nothing.
        if (attachmentHolder == null) {
            return;
        }
        if (imageBytes == null) {
            ivAttachment.setImageBitmap(null);
            attachmentHolder.setVisibility(View.GONE);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The thumbnail is decoded with a sample size, which keeps it much smaller in memory
            // than the full image.
            options.inSampleSize = THUMBNAIL_SAMPLE_SIZE;
            ivAttachment.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options));
            attachmentHolder.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Nulled even when the dialog was not showing, so a later call does nothing.
        progressDialog = null;
    }

    /**
     * Creates an empty .jpg file under files/attachements/images/.
     */
    private File createImageFile() throws IOException {
        File dir = new File(UtilityClass.getAppContext().getFilesDir() + UtilityClass.ATTACHEMENT_IMAGE_PATH);
        // A directory that is missing and cannot be made ends the attempt with an IOException, and
        // callers log it.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Unable to create " + dir);
        }
        // Locale.US keeps the digits ASCII in any locale. createTempFile adds a unique part, so
        // two photos taken in the same second still get separate names of the form
        // IMG_<yyyyMMdd_HHmmss>_<unique>.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", dir);
    }

    private static void copy(InputStream in, File file) throws IOException {
        // A null stream from the content resolver is turned into an IOException, so attachImage
        // treats it like any other read failure.
        if (in == null) {
            throw new IOException("Unable to open the picked image");
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream. Only the bytes actually read are written each
            // time.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Decodes the photo at most MAX_IMAGE_SIZE pixels on its longest side, turns it upright as its
     * EXIF orientation says, and writes it back to file as JPEG.
     *
     * @return the JPEG bytes, or null when the file is no image
     */
    private static byte[] scaleImage(File file) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds, only the size is read. A file that is not an image leaves
        // outWidth or outHeight at zero or below, and the method returns null.
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size while half the current decoded side is still at least 1024. For
        // a 4032x3024 photo, 4032/2 = 2016 gives 2, then 4032/4 = 1008 stops, so decoding yields
        // 2016x1512. A 1500-pixel side stops at 1 at once, since 750 < 1024.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        // Continuing the example, 1024/2016 ≈ 0.508 brings 2016x1512 to 1024x768. An image already
        // within 1024 gives a scale of 1 or more and is never enlarged.
        float scale = (float) MAX_IMAGE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        // The orientation is read from the original file, before it is overwritten below.
        int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        // An identity matrix means no scaling and no rotation, so the decoded bitmap is used as it
        // is.
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same instance. Recycling it in that case would destroy
            // the bitmap about to be compressed.
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        bitmap.recycle();
        byte[] bytes = out.toByteArray();

        // The file is overwritten with the shrunken JPEG, so the local copy the host keeps matches
        // the bytes uploaded.
        FileOutputStream fileOut = new FileOutputStream(file);
        try {
            fileOut.write(bytes);
        } finally {
            fileOut.close();
        }
        return bytes;
    }

    /**
     * Posts the photo to /file/attachment.json.
     *
     * @return the file's name on the server, or null when the reply has none
     */
    private static String upload(String fileName, byte[] bytes) throws Exception {
        HttpClientUploadImage client = new HttpClientUploadImage(JSONServiceURL.getSecureTextAttachmentUpload());
        // The calls run in a fixed order: connect with the session token, add the single file
        // part, close the multipart body, and only then read the reply.
        client.connectForMultipart(VSTPrefMgr.getToken());
        client.addFilePart("file", fileName, bytes, "image/jpeg");
        client.finishMultipart();
        String response = client.getResponse(null, 0);
        // A reply that is not JSON makes this constructor throw JSONException. attachImage catches
        // it and reports a server error.
        SecureTextAttachments attachment = new JSONParse().uploadAttachmentImage(new JSONObject(response));
        return attachment == null ? null : attachment.getServerFileName();
    }
}
