/*
 * Activity that lets the user pick a PDF and renders every page into a PNG, packing all of them
 * into one zip. A pick through the chooser (request code 2) persists URI access, copies the PDF
 * into the cache and stores that copy in pdfFile. The convert button needs pdfFile and starts
 * PdfConvertTask, which runs exportPdfImages on a worker thread while the progress bar shows.
 * exportPdfImages opens the copy with Pdfium and writes image_N.png entries into a zip from
 * PdfFileHelper.createOutputFile. It reports the result with a toast posted to the UI thread, and
 * its finally block releases the Pdfium document and the file descriptor.
 */
package com.ralrobex.pic_toolslibrary.pdf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrobex.pic_toolslibrary.R;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import statusbar.Navigation;

public class PdfToImageActivity extends AppCompatActivity {

    private TextView statusText;
    private TextView convertButton;

    private Uri pdfUri;
    /**
     * Null until a pick succeeds, and set back to null when copying fails, so onConvertClick
     * refuses to start.
     */
    private File pdfFile;
    ProgressBar progressBar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            pdfUri = data.getData();
            try {
                // 获取并持久化URI访问权限
                PdfFileHelper.persistUriPermission(this, data);
                // Working on a cached copy lets Pdfium read a plain file through
                // ParcelFileDescriptor rather than the content URI.
                pdfFile = PdfFileHelper.copyToCache(this, pdfUri, "pdf_to_image_source");
                statusText.setText("选择的PDF: " + PdfFileHelper.getDisplayName(this, pdfUri, pdfFile.getName()));
            } catch (IOException e) {
                // Clearing the file keeps an earlier, still valid selection from being converted
                // after a failed pick.
                pdfFile = null;
                Toast.makeText(this, "无法打开PDF文件: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_to_image);

        //状态栏
        Navigation.with(this) // 传入 Activity 实例
                .fitsSystemWindows(true)
                .statusBarColor(android.R.color.white)
                .statusBarDarkFont(true)
                .autoDarkMode(true)
                .init(); // 初始化并立即启用

        statusText = findViewById(R.id.selected_pdf_text);
        convertButton = findViewById(R.id.btnConvert);
        progressBar = findViewById(R.id.progress_bar);

        findViewById(R.id.pick_pdf_button).setOnClickListener(this::pickPdf);
        convertButton.setOnClickListener(this::onConvertClick);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Request code 100 runs the export directly on the current thread once the first
                // permission is granted.
                exportPdfImages(pdfFile);
            } else {
                Toast.makeText(this, "应用权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void pickPdf(View view) {
        // Request code 2 must match the check in onActivityResult.
        startActivityForResult(Intent.createChooser(PdfFileHelper.createPdfPickIntent(), "Select PDF"), 2);
    }

    private void onConvertClick(View view) {
        if (pdfFile != null) {

            // The toast and the task only run when a PDF copy exists; otherwise the user is asked
            // to choose one.
            hooks.ConvertHooks.INSTANCE.onConvertStart(this);
                Toast.makeText(this, "请稍等，正在转化中", Toast.LENGTH_SHORT).show();
                new PdfConvertTask().execute();

        } else {
            Toast.makeText(this, "请选择您的PDF文件", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the file as a parameter, and a missing or null file ends the method without any
     * message.
     */
    private void exportPdfImages(File pdfFile) {
        ParcelFileDescriptor fileDescriptor = null;
        PdfiumCore pdfiumCore = null;
        PdfDocument pdfDocument = null;

        try {
            if (pdfFile == null || !pdfFile.exists()) return;

            fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfiumCore = new PdfiumCore(this);
            // The descriptor and the Pdfium document are kept in outer variables so the finally
            // block can close them on every path.
            pdfDocument = pdfiumCore.newDocument(fileDescriptor);

            File zipFile = PdfFileHelper.createOutputFile(this, "pdf_images_" + UUID.randomUUID() + ".zip");

            try (ZipOutputStream zos = new ZipOutputStream(
                    new BufferedOutputStream(new FileOutputStream(zipFile)))) {

                // Pages are indexed from 0, and each page is opened before its size is read and it
                // is rendered.
                int pageCount = pdfiumCore.getPageCount(pdfDocument);
                for (int i = 0; i < pageCount; i++) {
                    pdfiumCore.openPage(pdfDocument, i);
                    int width = pdfiumCore.getPageWidth(pdfDocument, i);
                    int height = pdfiumCore.getPageHeight(pdfDocument, i);

                    // The bitmap uses the page size Pdfium reports, at 4 bytes per pixel; a
                    // 612×792 page needs about 1.9 MB.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    pdfiumCore.renderPageBitmap(pdfDocument, bitmap, i, 0, 0, width, height);

                    // Entry names use the zero-based index, so the first page becomes image_0.png.
                    ZipEntry zipEntry = new ZipEntry("image_" + i + ".png");
                    zos.putNextEntry(zipEntry);

                    // This iText stream is assignable to the java.io type declared here, and
                    // toByteArray returns the finished PNG bytes.
                    ByteArrayOutputStream baos = new com.itextpdf.io.source.ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();

                    zos.write(imageBytes, 0, imageBytes.length);
                    zos.closeEntry();
                }
            }
            // This toast is posted only after try-with-resources has closed the zip stream, so the
            // archive is complete by then.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "图片保存到: Document/All in One PDF", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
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





}
