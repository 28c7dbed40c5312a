package es.voghdev.pdfviewpager.library;

import android.content.Context;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

// SKELETON: stand-in for PdfViewPager, to be completed
public class RemotePDFViewPager {
    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
    }
}
