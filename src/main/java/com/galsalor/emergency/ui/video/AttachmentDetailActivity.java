/*
 * Shows one attachment as a PDF and lets the user copy it to shared storage. loadData asks the
 * REST service for the attachment detail, using the access token and the id taken from the intent.
 * loadPdf hands the returned data string to RemotePDFViewPager, with this activity as its download
 * listener. onSuccess records the downloaded file's path in srcPath and renders the file in
 * pdfView. The save button then copies that file with copyFile; srcPath stays null until a
 * download has succeeded.
 */
package com.galsalor.emergency.ui.video;

import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.widget.ImageButton;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.model.AttachmentDetail;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachmentDetailActivity extends BaseActivity implements OnLoadCompleteListener, DownloadFile.Listener {
    private PDFView pdfView;
    private ImageButton saveButton;
    private String attachmentName;
    /**
     * Stays -1 unless getExtraParams has read an ATTACHMENT_ID extra.
     */
    private int attachmentID = -1;
    private AttachmentDetail mAttachmentDetail;
    public static final String ATTACHMENT_ID = "ATTACHMENTID";
    public static final String ATTACHMENT_NAME = "Attachment_name";
    /**
     * Local path of the downloaded PDF, set in onSuccess. It is null before that, so copyFile
     * returns false and the save button does nothing.
     */
    private String srcPath;
    private static final String TAG = AttachmentDetailActivity.class.getName();
    private AppCompatImageView mNavigationBack;

    private RemotePDFViewPager remotePDFViewPager;

    @Override
    protected void initUIComponent() {
        pdfView = findViewById(R.id.pdf_view);
        saveButton = findViewById(R.id.save_button);
        mNavigationBack = findView(R.id.navigation_back);
        // The request needs attachmentID, so getExtraParams must already have run when this point
        // is reached.
        loadData();
    }

    private void loadData() {
        String token = App.getInstance().getAccessToken();
        // -1 is the getExtraParams default when no ATTACHMENT_ID extra was passed; no request is
        // made then and nothing is shown.
        if (token!=null&&attachmentID!=-1) {
            MainRestService mainRestService = SettingRetrofitInstance.getRetrofitInstance().create(MainRestService.class);
            Call<AttachmentDetail> call = mainRestService.getAttachmentDetail(token, attachmentID);
            // Retrofit delivers enqueue callbacks on the Android main thread, so the callbacks may
            // touch views and fields directly.
            call.enqueue(new Callback<AttachmentDetail>() {
                @Override
                public void onResponse(Call<AttachmentDetail> call, Response<AttachmentDetail> response) {
                    // Retrofit gives a null body for an unsuccessful response; loadPdf checks
                    // for null before using it.
                    mAttachmentDetail = response.body();
                    loadPdf();
                }

                @Override
                public void onFailure(Call<AttachmentDetail> call, Throwable t) {

                }
            });

        }
    }

    private void loadPdf() {
        if (mAttachmentDetail!=null&&mAttachmentDetail.getData()!=null){
            String data = mAttachmentDetail.getData();
            // The string from getData is passed as the remote location to download. The pager
            // reports the result through this activity's onSuccess, onFailure and
            // onProgressUpdate.
            remotePDFViewPager =
                    new RemotePDFViewPager(getApplicationContext(), data, this);

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_attachment_detail;
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
    }

    @Override
    protected void setListener() {
        saveButton.setOnClickListener(view -> saveAttachment());
        mNavigationBack.setOnClickListener(view -> finish());
    }

    private void saveAttachment() {
        // The target directory is the public "shared" directory plus the package name; copyFile
        // creates it if needed and appends the source file name.
        String destPath = Environment.getExternalStoragePublicDirectory("shared").getAbsolutePath() + File.separator + getPackageName();
        // The toast appears only when copyFile returns true. A repeat press after a successful
        // copy shows nothing, because the file then already exists.
        if (copyFile(srcPath,destPath)){
            showToast("下载完成");
        }
    }

    @Override
    protected void getExtraParams() {
        attachmentID = getIntent().getIntExtra(ATTACHMENT_ID,-1);
        attachmentName = getIntent().getStringExtra(ATTACHMENT_NAME);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    /**
     * 复制单个文件
     *
     * @param srcDir  待复制的文件名
     * @param destDir 目录名
     * @return 如果复制成功返回true，否则返回false
     */
    public static boolean copyFile(String srcDir, String destDir) {
        boolean copied = false;
        boolean fileIsExist = srcDir != null && new File(srcDir).exists();
        if (!fileIsExist) {
            Log.i("FileUtils is copyFile：", "源文件不存在");
            return copied;
        }

        // Keeps the leading separator, e.g. "/cache/a.pdf" gives "/a.pdf" and a destination of
        // destDir + "/a.pdf". A path with no separator makes lastIndexOf return -1, and substring
        // then throws.
        String copyFilePath = srcDir.substring(srcDir.lastIndexOf(File.separator));
        String destFilePath = destDir + copyFilePath;
        if (destFilePath.equals(srcDir)) {
            Log.i("FileUtils is copyFile：", "源文件路径和目标文件路径重复");
            return copied;
        }
        File destFile = new File(destFilePath);
        // An existing file is never overwritten; the copy is refused and false is returned.
        if (destFile.exists() && destFile.isFile()) {
            Log.i("FileUtils is copyFile：", "该路径下已经有一个同名文件");
            return copied;
        }

        File destFilePosition = new File(destDir);
        // The result of mkdirs is ignored. If the directory cannot be made, opening the output
        // stream fails and the IOException caught below makes the method return false.
        destFilePosition.mkdirs();
        try (FileInputStream fis = new FileInputStream(srcDir);
             FileOutputStream fos = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int c;
            // Copies in 1 KB chunks until read returns -1, writing only the c bytes actually read.
            while ((c = fis.read(buf)) != -1) {
                fos.write(buf, 0, c);
            }
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copied;
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        File file = new File(destinationPath);
        // srcPath is recorded before checking that the file exists; if the file is missing,
        // copyFile will still reject it.
        srcPath = destinationPath;
        if (file.exists()) {
            pdfView.fromFile(file)
                    .load();
        }
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }
}
