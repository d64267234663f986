/*
 * Lets the user pick one or more images, shows them in a grid, and writes them into a PDF with one
 * image per A4 page. A pick through the system chooser (request code 1) replaces selectedImages
 * and sets lastUri. The grid adapter was built over that list, and notifyDataSetChanged redraws it
 * after each change. The convert button starts ImageToPdfTask, which runs convertToPdf on a worker
 * thread while the progress bar shows. convertToPdf decodes each URI, re-encodes it as PNG for
 * iText, then scales and centres it. On success it opens SaveEndActivity from the UI thread; on an
 * IOException it shows a toast.
 */
package com.ralrobex.pic_toolslibrary.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralrobex.pic_toolslibrary.R;

import com.ralrobex.pic_toolslibrary.pdf.base.SaveEndActivity;
import com.google.android.material.button.MaterialButton;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.property.AreaBreakType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ImageToPdfFragment extends Fragment {


    private GridView imageGrid;
    private adapters.ImageGridAdapter imageAdapter;
    /**
     * Pick results and removals change this list and then call notifyDataSetChanged on the adapter
     * that was given it in initViews.
     */
    private final ArrayList<Uri> selectedImages = new ArrayList<>();
    ProgressBar progressBar;
    View rootView;
    /**
     * Holds the last URI of the most recent pick; convertToPdf only checks it for null before
     * opening the save screen.
     */
    Uri lastUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_image_to_pdf, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        imageGrid = rootView.findViewById(R.id.image_grid);
        imageAdapter = new adapters.ImageGridAdapter(getActivity(), selectedImages);
        imageGrid.setAdapter(imageAdapter);
        progressBar = rootView.findViewById(R.id.image_progress_bar);

        // A tap on a cell passes its position to confirmRemoveImage, which asks before removing
        // it.
        imageGrid.setOnItemClickListener(this::confirmRemoveImage);

        MaterialButton btnConvert = rootView.findViewById(R.id.btnConvert);
        btnConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is selected, so the task is not started and only the hint toast shows.
                if(selectedImages.isEmpty()){
                    Toast.makeText(getActivity(), "请选择图片", Toast.LENGTH_SHORT).show();
                }else {
                    hooks.ConvertHooks.INSTANCE.onConvertStart(getActivity());
                    // The task runs convertToPdf off the UI thread, so the PDF writing does not
                    // block the screen.
                    new ImageToPdfTask().execute();
                }

            }
        });

        MaterialButton btnPickImage = rootView.findViewById(R.id.btnPickImage);
        btnPickImage.setOnClickListener(this::onPickClick);

    }

    /**
     * convertToPdf posts this to the UI thread when it is reached with an empty list.
     */
    private void showEmptyHint() {
        if (selectedImages.isEmpty()) {
            Toast.makeText(getActivity(), "请选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the progress
     * bar stays visible for the whole conversion.
     */
    private class ImageToPdfTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            convertToPdf();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Runs on the task's worker thread, so every toast or activity start inside it is posted
     * through runOnUiThread.
     */
    private void convertToPdf() {
        if (selectedImages.isEmpty()) {
            getActivity().runOnUiThread(this::showEmptyHint);
            return;
        }

        try {
            // The millisecond timestamp gives each conversion its own file name.
            String fileName = "images_to_pdf_" + System.currentTimeMillis() + ".pdf";
            File pdfFile = PdfFileHelper.createOutputFile(requireActivity(), fileName);

            PdfWriter writer = new PdfWriter(pdfFile);
            PdfDocument pdf = new PdfDocument(writer);
            Document document = new Document(pdf);
            // With zero margins the usable area is the whole A4 page, and the size and centring
            // sums below use that area.
            document.setMargins(0, 0, 0, 0);

            for (Uri imageUri : selectedImages) {
                Bitmap bitmap = decodeUri(imageUri);
                // Throwing here jumps to the IOException catch, so no later images are added and
                // the save screen is not opened.
                if (bitmap == null) {
                    throw new IOException("无法读取图片");
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The decoded bitmap is written out as PNG bytes, and those bytes become the iText
                // image; the quality value 100 has no effect for PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                ImageData imageData = ImageDataFactory.create(baos.toByteArray());
                Image image = new Image(imageData);

                // 计算适配后的尺寸
                float pageWidth = PageSize.A4.getWidth() - document.getLeftMargin() - document.getRightMargin();
                float pageHeight = PageSize.A4.getHeight() - document.getTopMargin() - document.getBottomMargin();
                // The smaller ratio fits the image inside the page without changing its aspect.
                // For a 1190×842 image on a 595×842 A4 page the ratios are 0.5 and 1.0, so it is
                // drawn at 595×421 and centred at x 0, y 210.5. A 100×100 image gets ratios 5.95
                // and 8.42, so it is scaled up to 595×595.
                float scale = Math.min(pageWidth / image.getImageWidth(),
                        pageHeight / image.getImageHeight());
                image.scale(scale, scale);

                // 居中显示
                image.setFixedPosition(
                        (pageWidth - image.getImageScaledWidth()) / 2 + document.getLeftMargin(),
                        (pageHeight - image.getImageScaledHeight()) / 2 + document.getBottomMargin()
                );

                // The page break before each image after the first gives it a new page. The fixed
                // position applies to the page current when the image is added.
                if (pdf.getNumberOfPages() > 0) document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
                document.add(image);
            }

            // Closing the document writes the PDF out to pdfFile; this must happen before the path
            // is handed to the save screen.
            document.close();
            // After the fragment has left its screen there is no activity to go on from.
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The save flow runs only when a pick set lastUri. It opens SaveEndActivity
                    // with the new PDF's path and a time-stamped name.
                    if(lastUri!=null){

                        String filePath = pdfFile.getAbsolutePath();
                        Intent intent = new Intent(getActivity(), SaveEndActivity.class);
                        // SaveEndActivity receives a suggested name made of the prefix and the
                        // current date and time, plus the absolute path of the new file.
                        intent.putExtra("fileNameTemp", "格式转化"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                        intent.putExtra("savePath", filePath);
                        startActivity(intent);
                    }

                }
            });

        } catch (IOException e) {
            // Only IOException is caught here, which includes the unreadable-image case thrown
            // above.
            e.printStackTrace();
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "PDF转换失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * Returns null when the activity is gone, the stream cannot be opened, or BitmapFactory cannot
     * decode the data. try-with-resources closes the stream in every case.
     */
    private Bitmap decodeUri(Uri uri) {
        // Once the fragment has left its screen, the image counts as unreadable.
        Activity activity = getActivity();
        if (activity == null) return null;
        try (InputStream is = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * index is the grid position captured when the dialog was built; the dialog and which
     * arguments are passed on from the button listener.
     */
    private void removeImage(int index, DialogInterface dialog, int which) {
        selectedImages.remove(index);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * The positive button removes the tapped position; the negative button has no listener, so it
     * only dismisses the dialog.
     */
    private void confirmRemoveImage(AdapterView<?> parent, View view, int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("删除图片")
                .setMessage("是否删除图片?")
                .setPositiveButton("删除", (dialog, which) -> removeImage(position, dialog, which))
                .setNegativeButton("取消", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private void onPickClick(View v) {
        pickImages();
    }


    /**
     * Request code 1 must match the check in onActivityResult. With EXTRA_ALLOW_MULTIPLE a
     * multi-selection arrives as ClipData.
     */
    private void pickImages() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(
                Intent.createChooser(intent, "Select Images"),
                1
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new pick replaces the whole selection rather than adding to it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            selectedImages.clear();
            // ClipData is checked first for a multi-selection; getData covers a single pick. With
            // neither, the list stays empty after the clear.
            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                for (int i = 0; i < count; i++) {
                    // After the loop lastUri holds the last item in the clip.
                    lastUri = data.getClipData().getItemAt(i).getUri();
                    selectedImages.add(lastUri);
                }
            } else if (data.getData() != null) {
                lastUri = data.getData();
                selectedImages.add(lastUri);
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 is handled by running convertToPdf directly once the first permission
        // is granted.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                convertToPdf();
            } else {
                Toast.makeText(getActivity(), "应用权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
