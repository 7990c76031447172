/*
 * Manages the app's stream recordings. A single instance keeps one RecordRadiostationItem per
 * stream URL, starts each item's recording on the RxJava io scheduler, and tracks running streams
 * in a synchronized set. When a recording ends, its files are removed if the item was marked for
 * deletion, successful items are saved to the StationRepository, and every subscribed Callback is
 * told, highest weight first. Finished recordings are read back from the ".json" header files in
 * the storage folder, skipping names that start with "rec_". Deleting or stopping a running record
 * only sets flags on its item; the file cleanup for a deleted running record happens in the
 * completion callback.
 */
package com.bradalio.radio.record;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.util.FileStorage;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.StationRepository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observer;
import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordManager {

    private static final String TAG = "ISN_RecordManager";

    /**
     * Holds the single instance created lazily by getInstance.
     */
    static RecordManager recordManager;

    /**
     * Guarded by this instance's lock through subscribe, unsubsribe and copySubscribers, and kept
     * sorted by descending getSortedWeight.
     */
    private List<Callback> subscribers = new LinkedList<Callback>();
    /**
     * Synchronized because onSubscribe adds to it on the thread that calls startRecord, while
     * onSuccess and onError remove from it on an io thread.
     */
    private Set<String> recordingStreams = Collections.synchronizedSet(new HashSet<>());
    /**
     * Keyed by getStream, so a second item for the same URL replaces the first.
     */
    private Map<String, RecordRadiostationItem> mapRecordItem = new HashMap<String, RecordRadiostationItem>();

    private final CompositeDisposable disposables = new CompositeDisposable();
    private static final String placeStorage = "StreamStorage";

    private Context appContext;
    private String folderStotage;

    private StationRepository radioBase;
    /**
     * If the app component cannot supply a repository, radioBase stays null and saveToBase then
     * skips storing.
     */
    private RecordManager(Context ctx, String folderStotage){
        appContext = ctx;
        this.folderStotage = folderStotage;

        try {
            radioBase = RadioApplication.getAppComponent().getStationRepository();
        }catch (Exception e){
            radioBase = null;
            e.printStackTrace();
        }

    }
    /**
     * The first caller's context is kept, and later contexts are ignored; the folder is always
     * placeStorage.
     */
    public static RecordManager getInstance(Context ctx){
        if(recordManager == null)
            recordManager = new RecordManager(ctx, placeStorage);
        return recordManager;
    }

    public interface Callback {
        public enum TypeChange{
            ADD,
            DELETE,
            UPDATE
        }

        /**
         * Suggested values for getSortedWeight, so a MAX_PRIORITY_VALUE subscriber is called
         * before a MIDDLE one.
         */
        public int MIN_PRIORITY_VALUE = 0;
        public int MIDDLE_PRIORITY_VALUE = 100;
        public int MAX_PRIORITY_VALUE =  200;

        void onError(RecordRadiostationItem recordRadiostationItem, Throwable error);
        void onSuccess(RecordRadiostationItem recordRadiostationItem);
        void notifyDataSetChanged(Callback.TypeChange change);

        /**
         * Get sorted weight, larger values are sorted first (can be negative as well).
         */
        int getSortedWeight();
    }

    /**
     * Returns extension file from path
     * If failed return null
     */
    private String getExtention(String file){
        String result = null;
        int i = file.lastIndexOf('.');
        if (i != -1 && file.length() - i <=6){
            result = file.substring(i+1);
        }
        return result;
    }


 /**
   * Add callback to be notified about whenever record status changes.
   */
  public synchronized Callback subscribe(Callback observer) {
        // A duplicate subscription returns at once, so each callback is notified only once per
        // event.
        if (subscribers.contains(observer)) return observer;
        subscribers.add(observer);



        // Sorting in descending order turns weights 0, 200 and 100 into 200, 100 and 0.
        // Collections.sort is stable, so callbacks with equal weights keep their subscription
        // order.
        Collections.sort(subscribers, new Comparator<Callback>() {
            @Override
            public int compare(Callback o1, Callback o2) {
                return o2.getSortedWeight() - o1.getSortedWeight();
            }
        });
        return observer;
    }

    /**
     * Unsubscribe from record status changes.
     */
    public synchronized void unsubsribe(Callback observer) {
        subscribers.remove(observer);
    }

    /**
     * Only an "m3u8" extension is refused. A URL whose extension cannot be found, such as one
     * ending in "stream.mp3?id=1" where the query pushes the dot too far back, counts as
     * recordable.
     */
    public boolean isRecordableStream(String urlStream){
        boolean result = true;

        String ext = getExtention(urlStream);

        if(ext == null){
            return true;
        }

        switch(ext){
            case "m3u8":
                result = false;
                break;
        }
        return result;
    }
    public int getCountStreamFiles(){
        int result = 0;
        List<File> files = Arrays.asList(FileStorage.getStorageDir(appContext,
                folderStotage).listFiles());
        for(File f : files){
            // Counts only the files whose names begin with "hs_" and ignores every other file in
            // the folder.
            if(f.getName().startsWith("hs_"))
                result += 1;
        }
        return result;
    }

    public  void LogInfo(){

        // The folder is listed when this method is called. With no scheduler, the pipeline runs on
        // the caller's thread and logs the whole list only after every header has been read.
        Observable.fromArray(FileStorage.getStorageDir(appContext, folderStotage)
                .listFiles()).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                String fileName = file.getName();
                // Same filter as getRecords: only header files ending in ".json" are read, and
                // "rec_" files are skipped.
                return fileName.endsWith(".json") && !fileName.startsWith("rec_");
            }
        }).map(new Function<File, RecordRadiostationItem>() {
            @Override
            public RecordRadiostationItem apply(File file) throws Exception {
                RecordRadiostationItem itm = RecordRadiostationItem.readHeader(appContext, folderStotage, file);
                return itm;
            }
        }).toList().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<RecordRadiostationItem>>() {
                              @Override
                              public void onSuccess(List<RecordRadiostationItem> value) {
                                  for(RecordRadiostationItem item: value){
                                      Logger.info(TAG,"onComplete LogInfo item " + item.getNameFileStream());
                                  }
                              }
                              @Override
                              public void onError(Throwable e) {
                                  Logger.error(TAG,"LogInfo" + e.getMessage());
                              }
                          });

    }

    public  void LogInfoAsRead(){

        // Unlike LogInfo, this logs each item as soon as its header is read, and it reports
        // completion separately.
        Observable.fromArray(FileStorage.getStorageDir(appContext, folderStotage)
                .listFiles()).filter(new Predicate<File>(){
            @Override
            public boolean test(File file) throws Exception {
                String fileName = file.getName();
                return fileName.endsWith(".json") && !fileName.startsWith("rec_");
            }
            }).map(new Function<File, RecordRadiostationItem>(){
                    @Override
                    public RecordRadiostationItem apply(File file) throws Exception {
                        RecordRadiostationItem itm = RecordRadiostationItem.readHeader(appContext, folderStotage, file);
                        return itm;
                    }
            }).subscribe(new Observer<RecordRadiostationItem>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                Log.d("ISN_TAG","onSubscribe LogInfo");
            }

            @Override
            public void onNext(RecordRadiostationItem item) {
                Log.d("ISN_TAG","onSubscribe LogInfo " + item.getNameFileStream());
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG,"LogInfoAsRead" + e.getMessage());
            }

            @Override
            public void onComplete() {
                Logger.info(TAG,"onComplete LogInfo");
            }
        });

    }

    /**
     * Lazily wraps downloadFile: the download runs on whatever thread subscribes. A false result
     * becomes an error, so onNext only ever carries true.
     */
    Observable<Boolean> obserbableDownload(final String Url, final String fileName){
        return Observable.create((ObservableEmitter<Boolean> emitter) -> {
            try {
                if (downloadFile(Url, fileName)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                }else{
                    // A non-200 response or an exception caught inside downloadFile arrives here
                    // as this generic error, not as the underlying cause.
                    emitter.onError(new Throwable("Download failed."));
                }
            }catch (Exception e){
                emitter.onError(e);
            }
        });
    }

    /**
     * Downloads the url into "folder/file" inside the storage directory.
     * Returns false if the download failed.
     */
    private boolean downloadFile(String strurl, String fileName) {
        boolean result = true;
        int count = 0;
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;

        try {
            // fileName must be "folder/file". Without a slash, pathFile[1] throws, and the catch
            // below turns that into false.
            String[] pathFile = fileName.split("/");

            File subFolder =  FileStorage.getStorageDir(appContext, pathFile[0]);
            File f = new File(subFolder, pathFile[1]);

            URL url = new URL(strurl);
            connection = (HttpURLConnection) url.openConnection();

            connection.connect();

            // Any status other than 200, including redirects, is treated as a failure and nothing
            // is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                result = false;
            }else {
                connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(f);

                // The body is copied in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                byte data[] = new byte[4096];

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);

                }
            }
        } catch (Exception e) {
            result = false;

        } finally {
            // The output is closed before the input and the connection is disconnected last. This
            // happens on every path, so a failed download releases its resources too.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return result;
    }
    public void updateRecordRadiostationItem(RecordRadiostationItem itm){
        try {
            // The header is rewritten first. If that throws, the status stays unchanged and
            // subscribers get no UPDATE.
            itm.updateHeader(appContext, folderStotage);
            itm.setStatus(RecordRadiostationItem.STATUS.SUCCESS);
            notifyDataSetChanged(Callback.TypeChange.UPDATE);
        }catch (Exception e){
            Logger.error(TAG,"updateRecordRadiostationItem " +
                    e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Removes every entry in the storage folder regardless of prefix. It does not touch
     * mapRecordItem and does not notify subscribers.
     */
    public void deleteAllFiles(){
        List<File> files = Arrays.asList(FileStorage.getStorageDir(appContext,
                folderStotage).listFiles());
        for(File file : files){
            if(file.exists())
                file.delete();
        }
    }
    public void deleteRecord(RecordRadiostationItem itm, boolean notify){
        // A record with an end time has finished, so its files are deleted right away. emitSuccess
        // does not save it to the repository, because its status is now FORDELETE.
        if(itm.getEndRecord() != null){
            itm.setStatus(RecordRadiostationItem.STATUS.FORDELETE);
            itm.deleteFiles(appContext, folderStotage);
            if(notify)
                emitSuccess(itm);
        }else{
            // A running record is looked up by stream and only flagged. The startRecord callback
            // deletes its files once the recording completes with status FORDELETE. If no item
            // exists for the stream, nothing happens.
            RecordRadiostationItem oldItem = mapRecordItem.get(itm.getStream());
            if(oldItem == null)
                return;

            oldItem.setStatus(RecordRadiostationItem.STATUS.FORDELETE);
            oldItem.setMarkToStopRecord(true);

        }
    }
    public void deleteAllRecord(){deleteAllFiles();}

    /**
     * A copy taken under the lock that subscribe and unsubsribe hold, so a record that ends on a
     * worker thread can notify while a screen subscribes or leaves.
     */
    private synchronized List<Callback> copySubscribers() {
        return new ArrayList<>(subscribers);
    }

    /**
     * Callbacks run on the calling thread, which is an io thread when a recording fails.
     */
    private void emitError(RecordRadiostationItem itm, Throwable err) {
        for (Callback subscriber : copySubscribers()) {
            subscriber.onError(itm, err);
        }
    }
    public void notifyDataSetChanged(Callback.TypeChange typeChange) {
        for (Callback subscriber : copySubscribers()) {
            subscriber.notifyDataSetChanged(typeChange);
        }
    }
    /**
     * Returns -1 when there is no repository, and otherwise returns the value from
     * addRecordedStation.
     */
    private long saveToBase(RecordRadiostationItem itm){

        long result = -1;
        if(radioBase != null) {
            result = radioBase.addRecordedStation(itm);
        }
        return result;
    }
    private void emitSuccess(RecordRadiostationItem itm) {
        // Only SUCCESS items are stored. Items marked FORDELETE or ending in another status are
        // still reported to subscribers but not saved.
        if(itm.getStatus() == RecordRadiostationItem.STATUS.SUCCESS)
            saveToBase(itm);

        for (Callback subscriber : copySubscribers()) {
            subscriber.onSuccess(itm);
        }
    }

    /**
     * Get all files records
     */
    public List<RecordRadiostationItem> getRecordsSynch(){

        List<RecordRadiostationItem> itms = new LinkedList<>();
        File st = FileStorage.getStorageDir(appContext, folderStotage);
        // When the folder or its listing is missing, the result is an empty list instead of an
        // exception. A header that fails to parse is logged and skipped, so one bad file does not
        // drop the rest.
        if(st != null && st.listFiles() != null){

             for (File file : st.listFiles()) {
                String fileName = file.getName();
                if (fileName.endsWith(".json") && !fileName.startsWith("rec_")){
                    try {
                        RecordRadiostationItem itm = RecordRadiostationItem.readHeaderJson(appContext, folderStotage, file);
                        itms.add(itm);
                    }catch (Exception e){
                        Logger.error(TAG,"getRecordsSynch Error: " +
                                e.getMessage());
                    }
                }
            }



        }
        return itms;

    }

    public Single<List<RecordRadiostationItem>> getRecords() {

        // The folder is listed when this method is called, not when the Single is subscribed.
        // Header reads happen at subscription on the subscriber's thread, and the first failing
        // read ends the Single with an error.
        Single<List<RecordRadiostationItem>> items = Observable.fromArray(FileStorage.getStorageDir(appContext, folderStotage).
                listFiles()).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {

                String fileName = file.getName();
                return fileName.endsWith(".json") && !fileName.startsWith("rec_");
            }
        }).map(new Function<File, RecordRadiostationItem>(){
            @Override
            public RecordRadiostationItem apply(File file) throws Exception {

                RecordRadiostationItem itm = RecordRadiostationItem.readHeader(appContext, folderStotage, file);
                return itm;
            }
        }).toList();

        return items;
    }
    public Single<List<RecordRadiostationItem>> getSortedRecords() {

        Single<List<RecordRadiostationItem>> items = Observable.fromArray(FileStorage.getStorageDir(appContext, folderStotage)
                .listFiles()).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                String fileName = file.getName();
                return fileName.endsWith(".json") && !fileName.startsWith("rec_");
            }
        }).map(new Function<File, RecordRadiostationItem>() {
            @Override
            public RecordRadiostationItem apply(File file) throws Exception {
                RecordRadiostationItem itm = RecordRadiostationItem.readHeader(appContext, folderStotage, file);
                return itm;
            }
        }).toSortedList();

        return items;
    }
    public RecordRadiostationItem getRecord(String stream){
        // Although the map is keyed by stream, this also requires the item to report itself
        // active, so a finished record for the same stream is not returned.
        for(RecordRadiostationItem itm : mapRecordItem.values()){
            if(itm.isActiveRecord() && TextUtils.equals(itm.getStream(), stream)){
                return itm;
            }
        }
        return null;
    }
    public RecordRadiostationItem addRecordRadiostationItem(RecordRadiostationItem itm){
        // Returns the item previously stored for the same stream, or null if there was none.
        return mapRecordItem.put(itm.getStream(), itm);
    }
    public boolean isActiveRecord(String stream){
        // Checks the set kept by the startRecord and startRecords callbacks, not the items' own
        // active flag, which isActiveRecord() below uses.
        return recordingStreams.contains(stream);
    }
    public boolean isActiveRecord(){
        for(RecordRadiostationItem itm : mapRecordItem.values()){
            if(itm.isActiveRecord()){
                return true;
            }
        }
        return false;
    }
    public void startRecord(final RecordRadiostationItem itm) throws MalformedURLException {
        // The item is put in the map before recording starts, so getRecord, deleteRecord and
        // stopRecord can reach it while it runs.
        addRecordRadiostationItem(itm);
        itm.startRecord(appContext,folderStotage)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.SingleObserver<RecordRadiostationItem>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                        recordingStreams.add(itm.getStream());

                    }

                    @Override
                    public void onSuccess(RecordRadiostationItem recordRadiostationItem) {
                        recordingStreams.remove(recordRadiostationItem.getStream());
                        // deleteRecord may have flagged the item during the recording, so its
                        // files are removed here, after the recording has finished with them.
                        if(recordRadiostationItem.getStatus() == RecordRadiostationItem.STATUS.FORDELETE){
                            recordRadiostationItem.deleteFiles(appContext, folderStotage);
                        }
                        emitSuccess(recordRadiostationItem);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG,"RecordManager onError" +
                                e.getMessage());
                        recordingStreams.remove(itm.getStream());
                        emitError(itm, e);
                    }
                });

    }
    public void startRecords() throws MalformedURLException {

        for(final RecordRadiostationItem itm : mapRecordItem.values()){
            // Items that are already recording, or that have been flagged to stop (for example by
            // deleteRecord), are not started again.
            if(itm.isActiveRecord() || itm.isMarkToStopRecord())
                continue;

            itm.startRecord(appContext,folderStotage)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new io.reactivex.SingleObserver<RecordRadiostationItem>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            disposables.add(d);
                            recordingStreams.add(itm.getStream());
                        }

                        @Override
                        public void onSuccess(RecordRadiostationItem recordRadiostationItem) {
                            recordingStreams.remove(recordRadiostationItem.getStream());
                            if(recordRadiostationItem.getStatus() == RecordRadiostationItem.STATUS.FORDELETE){
                                recordRadiostationItem.deleteFiles(appContext, folderStotage);
                            }
                            emitSuccess(recordRadiostationItem);

                            Logger.info(TAG, recordRadiostationItem.getStream() + " RecordManager "
                                            + (recordRadiostationItem.getStatus() == RecordRadiostationItem.STATUS.SUCCESS? "success": "error")
                            );
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.error(TAG,"RecordManager onError" +
                                    e.getMessage());
                            recordingStreams.remove(itm.getStream());
                            emitError(itm, e);
                        }
                    });

        }

    }
    public void stopAllRecords(){
        // Keeps flagging active items until none of them reports itself active, so this call
        // blocks the caller until every recording has ended.
        while(isActiveRecord()){
            for(RecordRadiostationItem item : mapRecordItem.values()){
                if(item.isActiveRecord()){
                    item.setMarkToStopRecord(true);
                }
            }
        }
    }
    public void stopRecord(final RecordRadiostationItem itm){
        // Sets a flag separate from markToStopRecord, which deleteRecord and stopAllRecords use;
        // this path does not mark the item for deletion.
        itm.setExternalRequestToStop(true);
    }
    public void stopRecord(String stream){
        // Only an active item is found, so a stream with no running record is ignored.
        RecordRadiostationItem item = getRecord(stream);
        if(item != null){
            stopRecord(item);
        }
    }
}
