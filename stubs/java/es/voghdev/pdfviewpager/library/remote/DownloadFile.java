package es.voghdev.pdfviewpager.library.remote;

// SKELETON: stand-in for PdfViewPager, to be completed
public interface DownloadFile {
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
