/*
 * Builds a multi-page PDF from scanned images one page at a time, and shares images or PDFs with
 * other apps. imageToPDF either creates the file or appends one page to it, so calling it once per
 * image in order gives one page per image. The share functions turn files into content URIs
 * through the FileProvider authority, grant read access and open the system chooser.
 */
package com.rs.scan.flash.ui.zsscan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.PdfStamper
import com.itextpdf.text.pdf.PdfWriter
import java.io.File
import java.io.FileOutputStream

object ShareFile {

    /**
     * Must match the FileProvider authority declared for the app. Shared files must lie in a path
     * that provider exposes, or getUriForFile throws.
     */
    private const val AUTHORITY = "com.rs.scan.flash.fileprovider"
    /**
     * Margin in PDF points on every side. A4 is 595×842 points, so an image may take at most
     * 555×802.
     */
    private const val MARGIN = 20f

    /**
     * Adds the image as a new A4 page at the end of the PDF at pdfPath, creating the file (and its
     * folder) when it does not exist. The image is scaled to fit the page and centred.
     */
    fun imageToPDF(imagePath: String, pdfPath: String) {
        val pdf = File(pdfPath)
        pdf.parentFile?.mkdirs()
        val page = PageSize.A4
        val image = Image.getInstance(imagePath)
        // scaleToFit keeps the aspect ratio. For example, a 1000×2000 image becomes about 401×802
        // and is then placed at x ≈ 97, y = 20.
        image.scaleToFit(page.width - 2 * MARGIN, page.height - 2 * MARGIN)
        image.setAbsolutePosition(
            (page.width - image.scaledWidth) / 2,
            (page.height - image.scaledHeight) / 2
        )
        // An empty file is treated as missing, because there would be nothing for PdfReader to
        // read.
        if (!pdf.exists() || pdf.length() == 0L) {
            val document = Document(page, MARGIN, MARGIN, MARGIN, MARGIN)
            PdfWriter.getInstance(document, FileOutputStream(pdf))
            document.open()
            document.add(image)
            document.close()
        } else {
            // The whole file is read into memory first because the stamper writes back to the same
            // path. Opening that FileOutputStream empties the file at once.
            val reader = PdfReader(pdf.readBytes())
            val stamper = PdfStamper(reader, FileOutputStream(pdf))
            // Page numbers start at 1, so numberOfPages + 1 appends after the last page.
            val n = reader.numberOfPages + 1
            stamper.insertPage(n, page)
            // On this path the image is drawn at the absolute position set above; the margins play
            // no part.
            stamper.getOverContent(n).addImage(image)
            stamper.close()
            reader.close()
        }
    }

    private fun uriOf(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, AUTHORITY, file)

    private fun startChooser(context: Context, intent: Intent) {
        // Lets the receiving app read the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooser = Intent.createChooser(intent, "分享到")
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    /** Shares one image. */
    fun openFileByApp(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, uriOf(context, file))
        startChooser(context, intent)
    }

    /** Shares several images. */
    fun openFileByApp(context: Context, files: List<File>) {
        val uris = ArrayList<Uri>(files.map { uriOf(context, it) })
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType("image/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        startChooser(context, intent)
    }

    /** Shares a PDF. */
    fun openPdfByApp(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, uriOf(context, file))
        startChooser(context, intent)
    }
}
