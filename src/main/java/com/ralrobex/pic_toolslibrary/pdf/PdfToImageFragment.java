/*
 * Fragment that lets the user pick a PDF and renders every page into a PNG, packing all of them
 * into one zip. It follows the same pick, cache-copy and Pdfium steps as the activity. After the
 * zip is written, it also saves the bitmap of the last rendered page to the gallery through
 * ImageSaver. It then opens SaveEndActivity with the saved image's path. lastBitmap is written by
 * the worker loop and read by a runnable on the UI thread, and the convert button does nothing
 * while no PDF copy exists.
 */
package com.ralrobex.pic_toolslibrary.pdf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralrobex.pic_toolslibrary.R;

import com.ralrobex.pic_toolslibrary.pdf.base.SaveEndActivity;
import com.valbelix.setting.utils.file.ImageSaver;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PdfToImageFragment extends Fragment {


    private TextView statusText;
    private Button convertButton;

    private Uri pdfUri;
    private File pdfFile;
    ProgressBar progressBar;
    View rootView;
    /**
     * Replaced for each page, so after an export it holds the last page's bitmap; it stays set
     * from one export to the next.
     */
    Bitmap lastBitmap;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 matches pickPdf.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // A successful pick stores the URI and replaces pdfFile with a fresh cache copy.
            pdfUri = data.getData();
            try {
                // 获取并持久化URI访问权限
                PdfFileHelper.persistUriPermission(requireActivity(), data);
                // The cache name differs from the one the activity uses, so the two screens do not
                // share a copy.
                pdfFile = PdfFileHelper.copyToCache(requireActivity(), pdfUri, "fragment_pdf_to_image_source");
                statusText.setText("选择的PDF: " + PdfFileHelper.getDisplayName(requireActivity(), pdfUri, pdfFile.getName()));
            } catch (IOException e) {
                // Clearing the file keeps onConvertClick from converting a PDF from an earlier
                // pick.
                pdfFile = null;
                Toast.makeText(getActivity(), "无法打开PDF文件: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pdf_to_image, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        statusText = rootView.findViewById(R.id.selected_pdf_text);
        convertButton = rootView.findViewById(R.id.btnConvert);
        progressBar = rootView.findViewById(R.id.progress_bar);
        rootView.findViewById(R.id.pick_pdf_button).setOnClickListener(this::pickPdf);
        convertButton.setOnClickListener(this::onConvertClick);
    }

    private void pickPdf(View view) {
        startActivityForResult(Intent.createChooser(PdfFileHelper.createPdfPickIntent(), "Select PDF"), 2);
    }

    private void onConvertClick(View view) {
        // No toast or hint is shown when no PDF has been picked.
        if (pdfFile != null) {
            new PdfConvertTask().execute();
        }
    }

    private void exportPdfImages(File pdfFile) {
        ParcelFileDescriptor fileDescriptor = null;
        PdfiumCore pdfiumCore = null;
        PdfDocument pdfDocument = null;

        try {
            // A null or missing file ends the export with no message and no save screen.
            if (pdfFile == null || !pdfFile.exists()) return;

            fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfiumCore = new PdfiumCore(getActivity());
            pdfDocument = pdfiumCore.newDocument(fileDescriptor);
            // A random UUID in the zip name keeps every export's archive separate.
            String fileName = "pdf_images_" + UUID.randomUUID() + ".zip";

            File zipFile = PdfFileHelper.createOutputFile(requireActivity(), fileName);

            try (ZipOutputStream zos = new ZipOutputStream(
                    new BufferedOutputStream(new FileOutputStream(zipFile)))) {

                int pageCount = pdfiumCore.getPageCount(pdfDocument);
                for (int i = 0; i < pageCount; i++) {
                    pdfiumCore.openPage(pdfDocument, i);
                    int width = pdfiumCore.getPageWidth(pdfDocument, i);
                    int height = pdfiumCore.getPageHeight(pdfDocument, i);

                    // Stored in the field rather than a local so the UI runnable below can save
                    // the last page once the loop ends.
                    lastBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    pdfiumCore.renderPageBitmap(pdfDocument, lastBitmap, i, 0, 0, width, height);

                    // Entry names use the zero-based index, so the first page becomes image_0.png.
                    ZipEntry zipEntry = new ZipEntry("image_" + i + ".png");
                    zos.putNextEntry(zipEntry);

                    ByteArrayOutputStream baos = new com.itextpdf.io.source.ByteArrayOutputStream();
                    lastBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();

                    zos.write(imageBytes, 0, imageBytes.length);
                    zos.closeEntry();
                }
            }
            // Posted after try-with-resources has closed the zip stream, so the archive is
            // finished when the save screen opens.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // lastBitmap is null only when no page has ever been rendered in this
                    // fragment, for example after an empty first document.
                    if(lastBitmap!=null){
                        // The gallery path returned here, not the zip file, is what
                        // SaveEndActivity receives as savePath.
                        String filePath =ImageSaver.INSTANCE.saveImageToGallery(getActivity(), "格式转化",lastBitmap);
                        Intent intent = new Intent(getActivity(), SaveEndActivity.class);
                        intent.putExtra("fileNameTemp", "格式转化"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                        intent.putExtra("savePath", filePath);
                        startActivity(intent);
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // After the fragment has left its screen there is no activity to show the failure on.
            Activity activity = getActivity();
            // The failure toast is dropped when the fragment no longer has an activity.
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // The document is closed before its descriptor, and an IOException from either close
            // is dropped.
            try {
                if (pdfiumCore != null && pdfDocument != null) {
                    pdfiumCore.closeDocument(pdfDocument);
                }
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                }
            } catch (IOException e) {
            }
        }
    }
    /**
     * The progress bar is shown before and hidden after the background export, both on the UI
     * thread.
     */
    private class PdfConvertTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            exportPdfImages(pdfFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 runs the export directly on the current thread once the first
        // permission is granted.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exportPdfImages(pdfFile);
            } else {
                Toast.makeText(getActivity(), "应用权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
