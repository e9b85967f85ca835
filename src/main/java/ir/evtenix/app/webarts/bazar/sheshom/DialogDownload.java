/*
 * Shows a download dialog that fetches one file with PRDownloader and mirrors its progress in a
 * progress bar and a percentage label. The constructor stores the URL, name and type. onCreate
 * inflates the layout, makes sure the storage folders exist, then picks one of three download
 * routines by type. Each routine wires the same start, cancel and progress handlers, and they
 * differ in target folder, file name and what happens on completion or error. State shared with
 * the rest of the app flows through static members of G, such as target paths, the book id and a
 * retry counter.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import ir.evtenix.app.webarts.bazar.sheshom.Utils.Utils;

import java.io.File;

public class DialogDownload extends Dialog{

    //region Element's
    public Activity activity;

    /**
     * txtPercent receives the byte-count line built on every progress callback; txtTitleDownload
     * is looked up but not changed here.
     */
    TextView txtTitleDownload,txtPercent;
    ProgressBar pgrDownloader;
    //endregion

    //region Variable's
    int try_download;
    //endregion

    //region String_Variable's

    String _url = "",_name = "",_name_temp = "";
    /**
     * Chooses the routine in onCreate. Only "question", "book" and "database" start a download;
     * any other value leaves the dialog open with nothing running.
     */
    String _type = "";
    DialogMessage message_dialog;
    //endregion

    public DialogDownload(){
        super(null);

        _url = "";
        _name = "";
        _name_temp = "";
        _type = "";

        try_download = 0;
    }

    /**
     * url is the source, name is the file name used by the question and database routines, and
     * type selects the routine. try_download starts at zero so the book routine gets its one
     * fallback attempt.
     */
    public DialogDownload(Activity a,String url,String name,String type){
        super(a);
        this.activity = a;

        _url = url;
        _name = name;
        // _name_temp keeps the name exactly as passed, because stratDownload later replaces the
        // spaces in _name itself.
        _name_temp = name;
        _type = type;

        try_download = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download);

        //region Declar's
        txtTitleDownload = findViewById(R.id.txtTitleDownload);
        txtPercent = findViewById(R.id.txtPercent);
        pgrDownloader = findViewById(R.id.pgrDownloader);
        //endregion

        //region Stage

        File DB_FOLDER = new File(Environment.getExternalStorageDirectory() + File.separator + "evtenix");
        // Both subfolders sit under the evtenix root on external storage; the question and book
        // routines write into the folders held by G.
        File DB_FOLDER_Ques = new File(Environment.getExternalStorageDirectory() + File.separator + "evtenix/question");
        File DB_FOLDER_Book = new File(Environment.getExternalStorageDirectory() + File.separator + "evtenix/book");

        // The two subfolders are created only in the same pass as a missing root. If the root
        // already exists, nothing here creates them.
        if(!DB_FOLDER.exists()){
            DB_FOLDER.mkdirs();
            DB_FOLDER_Ques.mkdirs();
            DB_FOLDER_Book.mkdirs();
        }

        // The literals are on the left, so a null _type falls through every branch without
        // throwing.
        if("question".equals(_type))
            stratDownload(_url);
        else if("book".equals(_type))
            stratDownload_book(_url);
        else if("database".equals(_type))
            stratDownload_database(_url);
        //endregion
    }

    /**
     * Downloads into G.DB_PATH under _name. The shared counter G.init_download_again allows one
     * retry through G.startDownloadAgain before giving up.
     */
    private void stratDownload_database(final String url) {

        // The flag is set before the request is built, so it is already true even if the download
        // later fails.
        G.old_db_downloaded = true;

        PRDownloader.download(url, G.DB_PATH, _name)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        pgrDownloader.setIndeterminate(false);
                        Toast.makeText(G.context,"دانلود شروع شد", Toast.LENGTH_LONG).show();
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                    }
                })
                .setOnCancelListener(new com.downloader.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        pgrDownloader.setProgress(0);
                        pgrDownloader.setIndeterminate(false);
                        Toast.makeText(G.context,"دانلود کنسل شد", Toast.LENGTH_LONG).show();
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Multiplying before dividing keeps integer precision: 512 of 2048 bytes
                        // gives 51200 / 2048 = 25 percent. The long math leaves room for large
                        // byte counts.
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;

                        pgrDownloader.setProgress((int)progressPercent);

                        String line = Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes);

                        txtPercent.setText(line);

                        pgrDownloader.setIndeterminate(false);

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        dismiss();
                        // The counter is reset on success so the next failure sequence again gets
                        // one retry.
                        G.init_download_again = 0;
                        Toast.makeText(G.context,"دانلود کامل شد؛در حال انتقال به برنامه", Toast.LENGTH_LONG).show();

                        // The current activity is finished five seconds later, leaving time for
                        // the completion toast to be read.
                        G.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                G.currentActivity.finish();
                            }
                        },5000);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {

                        pgrDownloader.setProgress(0);
                        pgrDownloader.setIndeterminate(false);

                        // First failure: the counter goes from 0 to 1, which is below 2, so the
                        // dialog closes and G.startDownloadAgain retries. Second failure: it goes
                        // from 1 to 2, the else branch gives up and resets it to 0.
                        G.init_download_again += 1;
                        if(G.init_download_again < 2)
                        {
                            Toast.makeText(G.currentActivity,"دانلود از سرور اول قطع شد.صبر کنید.", Toast.LENGTH_LONG).show();

                            dismiss();

                            G.startDownloadAgain();
                        }
                        else
                        {
                            dismiss();
                            G.init_download_again = 0;
                            Toast.makeText(G.currentActivity,"متاسفانه قادر به دانلود فایل نیسیتید مجدد تلاش کنید یا با پشتیبان در تماس باشید.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Saves the book as the book id plus ".pdf" in G.DB_BOOK and opens it with G.goPDF when done.
     * Errors fall back first to a fixed mirror address, then to G.goDownload.
     */
    private void stratDownload_book(final String url) {

        pgrDownloader.setIndeterminate(true);
        // Until the first start callback the bar spins in indeterminate mode, tinted with this
        // colour.
        pgrDownloader.getIndeterminateDrawable().setColorFilter(Color.rgb(242, 110, 79), PorterDuff.Mode.SRC_IN);

        PRDownloader.download(url, G.DB_BOOK, G.book_id + ".pdf")
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        pgrDownloader.setIndeterminate(false);
                        Toast.makeText(G.context,"دانلود شروع شد", Toast.LENGTH_LONG).show();
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                    }
                })
                .setOnCancelListener(new com.downloader.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        pgrDownloader.setProgress(0);
                        pgrDownloader.setIndeterminate(false);
                        Toast.makeText(G.context,"دانلود کنسل شد", Toast.LENGTH_LONG).show();
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;

                        pgrDownloader.setProgress((int)progressPercent);

                        String line = Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes);

                        txtPercent.setText(line);

                        pgrDownloader.setIndeterminate(false);

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        dismiss();
                        // The path is built from the same folder and file name given to the
                        // request, so it points at the file just written.
                        G.goPDF(G.DB_BOOK + "/" + G.book_id + ".pdf");

                    }

                    @Override
                    public void onError(com.downloader.Error error) {

                        Toast.makeText(G.currentActivity,"تلاش مجدد برای دانلود" , Toast.LENGTH_SHORT).show();

                        // On the first error try_download is 0, so a new request goes to the
                        // mirror and the counter becomes 1. An error while it is 1 resets the bar,
                        // closes this dialog and passes the mirror address, the book id as name
                        // and the current type to G.goDownload.
                        if(try_download == 0)
                        {
                            stratDownload_book("http://www.files.example/uploads/book/" + G.book_id + ".pdf");
                            // The increment runs after the new request is queued; error callbacks
                            // from that request see the value 1.
                            try_download++;
                        }

                        else if(try_download == 1)
                        {
                            pgrDownloader.setProgress(0);
                            pgrDownloader.setIndeterminate(false);

                            dismiss();
                            G.goDownload("http://www.files.example/uploads/book/" + G.book_id + ".pdf",G.book_id + "",_type);

                        }
                    }
                });

    }

    /**
     * Saves a question file into G.DB_QUESTION and opens it on success. A failure shows a toast
     * and closes the dialog with no retry.
     */
    private void stratDownload(String url) {

        pgrDownloader.setIndeterminate(true);
        // The blue indeterminate spinner shows until the start callback switches the bar to
        // determinate mode.
        pgrDownloader.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);

        // Spaces become underscores, so "Lesson 3" becomes "Lesson_3.pdf". Because _name itself is
        // overwritten, the completion handler opens that same name.
        _name = _name.replace(' ','_');

        PRDownloader.download(url, G.DB_QUESTION,_name + ".pdf")
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        pgrDownloader.setIndeterminate(false);
                        Toast.makeText(G.context,"دانلود شروع شد", Toast.LENGTH_LONG).show();
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                    }
                })
                .setOnCancelListener(new com.downloader.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        pgrDownloader.setProgress(0);
                        pgrDownloader.setIndeterminate(false);
                        Toast.makeText(G.context,"دانلود کنسل شد", Toast.LENGTH_LONG).show();
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;

                        pgrDownloader.setProgress((int)progressPercent);

                        String line = Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes);

                        txtPercent.setText(line);

                        pgrDownloader.setIndeterminate(false);

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        dismiss();
                        G.goPDF(G.DB_QUESTION + "/" + _name + ".pdf");
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // The bar is reset before dismiss so the view is left at zero and
                        // determinate.
                        pgrDownloader.setProgress(0);
                        pgrDownloader.setIndeterminate(false);
                        Toast.makeText(G.currentActivity,"امکان دانلود فایل فعلا نیست", Toast.LENGTH_SHORT).show();

                        dismiss();
                    }
                });
    }

}
