/*
 * Checks the attachment list of store 101 and the PDF view of one attachment, with the default
 * user logged in. The list test reads the three rows and the extras sent when a row's button is
 * tapped. The detail test waits until the PDF has loaded its pages, then saves the file twice. It
 * compares the saved copy byte for byte with the resource PDF and checks that the second save
 * shows no toast.
 */
package com.galsalor.emergency.ui.video;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.ServerRule;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static com.galsalor.emergency.ServerRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The attachment list of a store and one attachment shown as a PDF. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void login() {
        server.loginDefaultUser();
    }

    /**
     * Reads the text of one TextView inside a RecyclerView row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTypesAndOpensDetail() {
        AttachmentInfoActivity a = Robolectric.buildActivity(AttachmentInfoActivity.class,
                new Intent().putExtra("TERMINALID", 101)).setup().get();
        RecyclerView list = a.findViewById(R.id.attachment_recycler_view);
        // getChildCount counts only the rows that are laid out. That number reaches 3 here because
        // the whole list fits on screen.
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("安防服务合同", text(list.getChildAt(0), R.id.contract_text_view));
        assertEquals("附件类型: 合同附件", text(list.getChildAt(0), R.id.contract_subtitle_text_view));
        assertEquals("附件类型: 电子保单", text(list.getChildAt(1), R.id.contract_subtitle_text_view));
        assertEquals("附件类型: 其他", text(list.getChildAt(2), R.id.contract_subtitle_text_view));

        list.getChildAt(1).findViewById(R.id.contract_button).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(AttachmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The second row carries attachment id 2 and its own name to the detail screen.
        assertEquals(2, detail.getIntExtra("ATTACHMENTID", -1));
        assertEquals("财产综合险电子保单", detail.getStringExtra("Attachment_name"));
    }

    @Test
    public void pdfIsShownAndSavedOnlyOnce() throws Exception {
        AttachmentDetailActivity a = Robolectric.buildActivity(AttachmentDetailActivity.class,
                new Intent().putExtra("ATTACHMENTID", 1)).setup().get();
        PDFView pdfView = a.findViewById(R.id.pdf_view);
        // setup() lays the window out, which gives PDFView the size it waits for before loading
        waitUntil(() -> pdfView.getPageCount() == 2);

        a.findViewById(R.id.save_button).performClick();
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // The file is saved under the "shared" public directory, in a folder named after the
        // package, as "<attachment id>.pdf", so attachment 1 becomes "1.pdf".
        File saved = new File(Environment.getExternalStoragePublicDirectory("shared"), a.getPackageName() + "/1.pdf");
        try (InputStream pdf = getClass().getClassLoader().getResourceAsStream("standin/attachment.pdf")) {
            // The saved bytes must match the PDF in the test resources exactly.
            assertArrayEquals(pdf.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }

        // the same file is never copied twice
        a.findViewById(R.id.save_button).performClick();
        // Only one toast in total means the second save showed nothing.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
