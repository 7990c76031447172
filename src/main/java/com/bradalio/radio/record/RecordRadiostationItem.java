/*
 * Describes one recording of a radio stream and carries it out: a station copy, the stream and
 * header file names, start and end times and a status. startRecord prepares the metadata reader
 * and returns a Single whose callable does the whole recording on the subscribing thread. The
 * steps are: build names from the start time, start the logo download, write a "rec_" header, copy
 * stream bytes to a file, then rewrite the header and rename it without the prefix. A polling
 * thread and the copy loop share markToStopRecord, which an external stop request or the scheduled
 * duration sets. Headers are Gson JSON text wrapped in Java object serialization, and
 * readHeaderJson reverses this, pointing the stored paths at the folder it reads from.
 */
package com.bradalio.radio.record;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.bradalio.radio.library.Station;
import com.bradalio.radio.util.FileStorage;
import com.bradalio.radio.util.IcyStreamMeta;
import com.bradalio.radio.util.Logger;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

/**
 * Serializable covers Java serialization, but the headers are stored through Gson, which leaves
 * out the transient fields (stream, duration, context, thread, stop flags).
 */
public class RecordRadiostationItem implements Serializable, Comparable {

    /**
     * Prefix on the header name while a recording is running, as in "rec_hs_A42_1000";
     * fixResultRecord renames the file to drop it.
     */
    static final String REC = "rec_";
    static final String HEADER_PREFIX = "hs_";
    static final String JSON_PPOSTFIX = ".json";
    private static final long serialVersionUID = 8249039256475600139L;
    private static final String TAG = "ISN_RECORD";
    /**
     * Used both as the polling period of the stop-watch thread and as the pause before
     * reconnecting after a failed read.
     */
    private static final long SLEEP_TIME = 512;
    /**
     * The copy loop runs while the failure count is at most 7, so the eighth failed read ends it.
     */
    private static final int MAX_COUNT_ERR = 7;
    /**
     * In milliseconds: a recording that fails sooner than this after its start is marked ERROR and
     * its files are deleted.
     */
    private static final int TIME_DIRTY_RECORD = 1000;

    @SerializedName("activeRecord")
    private volatile Boolean activeRecord;

    /**
     * The station is stored under the JSON key "RadioStationItem"; after saveHeader its url and id
     * hold the local stream file path.
     */
    @SerializedName("RadioStationItem")
    private Station item;

    @SerializedName("nameFileHeaderStream")
    private String nameFileHeaderStream;

    @SerializedName("nameFileStream")
    private String nameFileStream;

    @SerializedName("fileNameLogo")
    private String fileNameLogo;

    @SerializedName("startRecord")
    private Date startRecord;

    @SerializedName("endRecord")
    private Date endRecord;

    @SerializedName("isExternalDir")
    private boolean isExternalDir;


    @SerializedName("status")
    private STATUS status;

    /**
     * Subfolder name passed to FileStorage.getStorageDir; set by startRecord and also used as a
     * plain path prefix for the logo destination.
     */
    @SerializedName("folderStorage")
    private String folderStorage = null;

    /**
     * считывает записи потока, которые находяться в переданной папке
     *
     * @param context    контекст приложения
     * @param folderName имя папки, где искать потоки
     * @param entry      запись мета-данных потока, которую нужно считать
     */
    static RecordRadiostationItem readHeader(final Context context, final String folderName, File entry) {
        // Delegates to the JSON reader; the header files hold the JSON format.
        return readHeaderJson(context, folderName, entry);
    }

    static RecordRadiostationItem readHeaderJson(final Context context, final String folderName, File entry) {

        // The file holds a Java-serialized String, not plain JSON text, so it is read with
        // readObject and then parsed by Gson.
        try (FileInputStream fileIn = new FileInputStream(entry);
             ObjectInputStream oin = new ObjectInputStream(fileIn)) {

            String json = (String) oin.readObject();
            RecordRadiostationItem record = getGson().fromJson(json, RecordRadiostationItem.class);

            // Stored paths name the folder used at save time, so they are re-rooted to folderName
            // before the record is returned.
            correctPathRecordRadiostationItem(context, folderName, record);
            return record;
        } catch (Throwable e) {
            // Any failure, checked or not, propagates to the caller unchanged even though the
            // method declares no exceptions.
            throw rethrow(e);
        }

    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // method never returns normally, and the return type only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }


    /**
     * Set to true by the logo download callbacks, on success and on error alike.
     */
    private transient volatile boolean isSaveLogo;
    /**
     * Set through setExternalRequestToStop from another thread; the stop-watch thread reads it on
     * each poll.
     */
    private transient volatile boolean bExternalRequestToStop = false;

    /**
     * Polls every 512 ms until the mark is set and then ends. saveStream sets the mark when it
     * ends, so the thread also ends with a recording that stopped on stream errors. An interrupt
     * is ignored, so the thread keeps polling.
     */
    private transient Thread threadCheckMarkToStopRecord = new Thread(() -> {
        while (!isMarkToStopRecord()) {
            checkMarkToStopRecord();
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
            }
        }
    });

    private transient IcyStreamMeta icyStreamMeta;
    private transient String stream;
    /**
     * In milliseconds; with the default Long.MAX_VALUE the elapsed time never exceeds it, so only
     * an external request stops the recording.
     */
    private transient Long scheduledDuration = Long.MAX_VALUE;
    private transient Context appContext;
    /**
     * Shared stop flag: set by the stop-watch thread or by saveStream's finally block, read by the
     * copy loop before each read.
     */
    private transient volatile Boolean markToStopRecord = false;
    /**
     * Created lazily by getGson and shared by all instances.
     */
    private static Gson gson;

    /**
     * NONE at construction; ERROR for a failed recording shorter than TIME_DIRTY_RECORD; SUCCESS
     * when finished, unless FORDELETE was set from outside.
     */
    public enum STATUS {
        NONE, SUCCESS, ERROR, FORDELETE;

    }

    public RecordRadiostationItem(Station item, final String stream) {
        super();
        this.activeRecord = false;
        this.isSaveLogo = false;
        this.status = STATUS.NONE;
        icyStreamMeta = null;

        // Works on its own Station object so the setUrl, setId and flag calls here and in
        // saveHeader do not change the caller's instance.
        this.item = new Station(item);
        this.item.setManual(true);


        this.item.setBitrates(null);
        this.stream = stream;
        // Until saveHeader runs, the station url is the remote stream; saveHeader then replaces it
        // with the local file path.
        this.item.setUrl(this.stream);
    }

    public RecordRadiostationItem(Station item, final String nameFileHeaderStream, final String nameFileStream, final String fileNameLogo, final Date startRecord, final Date endRecord, final Long scheduledDuration, final String folderStorage, final boolean isExternalDir) {
        super();
        this.activeRecord = false;
        this.isSaveLogo = false;
        this.status = STATUS.NONE;
        icyStreamMeta = null;

        // Takes the station as given, without copying, and leaves stream unset.
        this.item = item;

        this.nameFileHeaderStream = nameFileHeaderStream;
        this.nameFileStream = nameFileStream;
        this.fileNameLogo = fileNameLogo;
        this.startRecord = startRecord;
        this.endRecord = endRecord;
        this.scheduledDuration = scheduledDuration;
        this.folderStorage = folderStorage;
        this.isExternalDir = isExternalDir;
    }


    public Long getScheduledDuration() {
        return scheduledDuration;
    }

    public Boolean isActiveRecord() {
        return activeRecord;
    }

    public boolean isExternalDir() {
        return isExternalDir;
    }

    /**
     * Synchronized because the status may be set from another thread (for example FORDELETE) while
     * the recording thread sets SUCCESS or ERROR.
     */
    public synchronized void setStatus(STATUS status) {
        this.status = status;
    }

    Boolean isMarkToStopRecord() {
        return markToStopRecord;
    }

    synchronized void setMarkToStopRecord(Boolean mark) {
        markToStopRecord = mark;
    }

    /**
     * The stop-watch thread picks this up within one polling period, about 512 ms; the copy loop
     * then stops before its next read.
     */
    synchronized void setExternalRequestToStop(boolean bExternalRequestToStop) {
        Logger.debug("ISN_RECORD", "Запрос на остновку записи");
        this.bExternalRequestToStop = bExternalRequestToStop;
    }

    private boolean isExternalRequestToStop() {
        return bExternalRequestToStop;
    }

    public String getFolderStorage() {
        return folderStorage;
    }

    public String getFileNameLogo() {
        return fileNameLogo;
    }

    public Station getItem() {
        return item;
    }

    /**
     * выполнение записи потока
     *
     * @param appContext контекст приложения
     */
    Single<RecordRadiostationItem> startRecord(final Context appContext, final String folderStorage) throws MalformedURLException {

        // Checked once at start and stored in the header.
        isExternalDir = FileStorage.isExternalStorageWritable();

        this.folderStorage = folderStorage;

        // Built before the Single, so a malformed stream address throws here, synchronously,
        // rather than through the Single.
        icyStreamMeta = new IcyStreamMeta(new URL(stream));

        this.appContext = appContext;

        // Nothing runs until subscription; the callable then blocks its thread for the whole
        // recording and returns this record.
        return Single.fromCallable(() -> {
            this.setActiveRecord(true);
            // The stream file and the header share this timestamp, so both names end in the same
            // "_<millis>" part.
            startRecord = new Date();
            nameFileStream = buildNameFileStream(startRecord);
            nameFileHeaderStream = buildNameFileHeaderStream();
            recordStream(this.appContext, this.folderStorage);
            // Reached after recordStream returns, whether it succeeded or failed, since
            // recordStream catches its own exceptions.
            this.setActiveRecord(false);
            return this;
        });

    }

    /**
     * Тестовая запись радиопотока
     *
     * @param appContext
     * @param folderName
     * @throws Exception
     */
    public void testRecordStream(final Context appContext, String folderName) throws Exception {

        // 1) записать поток
        // 2) записать JSON мета-информацию
        // 3) прочитать JSON мета-информацию
        // 4) сравнить

        File file = FileStorage.getStorageDir(appContext, folderName);

        // Sets the start time and file names as a real recording does, but does not mark the
        // record active.
        startTestRecord();

        String nameFileStream = getNameFileStream();
        String nameFileHeaderStream = getNameFileHeaderStream();

        File fileStream = new File(file, nameFileStream);
        FileOutputStream foutStream = new FileOutputStream(fileStream);
        // Copies at most 64001 bytes, so the test finishes even on an endless stream.
        testSaveStream(this.stream, foutStream);
        foutStream.close();

        // после записи фиксируем время окончания записи
        this.setEndRecord(new Date());

        // сохраняем имя файла лого, папку сохранения потока и метеданные потока
        saveHeader(file, nameFileHeaderStream);

        File fileHeaderStream = new File(file, nameFileHeaderStream);

        FileInputStream fileIn = new FileInputStream(fileHeaderStream);
        ObjectInputStream oin = new ObjectInputStream(fileIn);
        RecordRadiostationItem tmp = (RecordRadiostationItem) oin.readObject();
        oin.close();
        fileIn.close();

        System.out.println("ISN_TEST FileStream: " + fileStream.getAbsolutePath());
        System.out.println("ISN_TEST FileHeaderStream: " + fileHeaderStream.getAbsolutePath());

        // The checks compare the in-memory record with the one read back, field by field, and then
        // require a non-empty stream file.
        if (!getNameFileStream().equals(tmp.getNameFileStream())) {
            throw new Exception("NameFileStream");
        }

        if (!getStartRecord().equals(tmp.getStartRecord())) {
            throw new Exception("StartRecord");
        }

        if (!getEndRecord().equals(tmp.getEndRecord())) {
            throw new Exception("EndRecord");
        }

        if (fileStream.length() < 1) {
            throw new Exception("fileStream.length");
        }

        System.out.println("ISN_TEST size sream file: " + fileStream.length());


    }


    /**
     * Запись радиопотока
     *
     * @param appContext       контекст приложения
     * @param currentDirectory папока, где хранятся записиь и их данные
     */
    private void recordStream(final Context appContext, String currentDirectory) {
        // Order matters: the logo download is started, the "rec_" header is written so an
        // in-progress recording exists on disk, the stream is copied, and then the result is
        // fixed.
        File file = FileStorage.getStorageDir(appContext, currentDirectory);

        String nameFileHeaderStreamActiveRecording = getNameFileHeaderStreamActiveRecording();

        try {
            saveLogoStation();
            saveHeader(file, nameFileHeaderStreamActiveRecording);
            saveStream(file, stream);
            // Normal end, including a stop by the mark or too many failed reads: the files are
            // kept and the header is finalized.
            fixResultRecord(currentDirectory, nameFileHeaderStreamActiveRecording, file, false);
        } catch (Exception e) {

            Log.e("ISN_TAG", "recordStream Error " + e.getMessage());

            try {
                // Any exception from the steps above takes the dirty path; a failure there is only
                // printed, so the recording thread still returns.
                fixResultRecord(currentDirectory, nameFileHeaderStreamActiveRecording, file, true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    private void fixResultRecord(String currentDirectory, String nameFileHeaderStreamActiveRecording, File file, boolean dirty) {
        Date recordStop = new Date();

        // Example: a failure 400 ms after start is under 1000 ms and deletes the files with status
        // ERROR; a failure after 5 s takes the else branch and is kept as a normal recording.
        if (dirty && (recordStop.getTime() - getStartRecord().getTime()) < TIME_DIRTY_RECORD) {
            // запись остановлена слишком быстро, удаляем файлы записи
            setStatus(STATUS.ERROR);
            clearDirtyFiles(appContext, currentDirectory);
        } else {
            // после записи фиксируем время окончания записи
            this.setEndRecord(new Date());
            this.setActiveRecord(false);
            // Marks the station as a local recording with a local image, in the header written
            // next.
            this.item.setLocalRecord(true);
            this.item.setLocalImage(true);
            // сохраняем и переименуем файл с метеданными потока
            saveHeader(file, nameFileHeaderStreamActiveRecording);
            renameHeaderFileToInactive(file, nameFileHeaderStreamActiveRecording, getNameFileHeaderStream());

            // FORDELETE set during the recording is kept, so SUCCESS does not overwrite it.
            if (getStatus() != STATUS.FORDELETE) {
                setStatus(STATUS.SUCCESS);
            }
        }
    }

    private void clearDirtyFiles(Context appContext, String currentDirectory) {
        deleteFiles(appContext, currentDirectory);
    }


    /**
     * Returns null when there is no station, leaving nameFileStream null.
     */
    private String buildNameFileStream(Date time) throws IOException {
        if (item == null) {
            return null;
        }

        String ext = getExtention(stream);

        // Example: stream hash -42, start 1000 ms and extension mp3 give "-42_1000.mp3".
        String name = String.format(Locale.ENGLISH, "%d_%d.%s", stream.hashCode(), time.getTime(), ext); // "{stream_hash}_{timestamp}.{file_ext}"

        // A negative hash gives a leading '-'; every '-' becomes 'A', so the example becomes
        // "A42_1000.mp3".
        return name.replace('-', 'A');
    }


    private String buildNameFileHeaderStream() {

        //hs_{stream_hash}_{timestamp}

        String name = String.format(Locale.ENGLISH, "%s%d_%d", HEADER_PREFIX, stream.hashCode(), startRecord.getTime());

        // Same hash and timestamp as the stream file: hash -42 and start 1000 give "hs_A42_1000".
        return name.replace('-', 'A');
    }

    /**
     * Example: "hs_A42_1000" becomes "rec_hs_A42_1000"; deleteFiles builds the same name to remove
     * a leftover active header.
     */
    private String getNameFileHeaderStreamActiveRecording() {
        return REC + getNameFileHeaderStream();
    }

    private String getExtention(String streamUrl) throws IOException {
        int index = streamUrl.lastIndexOf('.');
        // The default is overwritten in both branches below; the "mp3" fallback that takes effect
        // is in buildExtentionFromMetaInfo.
        String ext = "mp3";

        if ((index != -1) && ((streamUrl.length() - index) <= 5)) {
            // получаем из адреса потока
            ext = streamUrl.substring(index + 1);
        } else {
            // пытаемся получить из тега метаданных
            ext = buildExtentionFromMetaInfo();
        }

        return ext;
    }

    private String buildExtentionFromMetaInfo() throws IOException {
        String contentType = icyStreamMeta.getContentType();
        // Example: content type "audio/mpeg" gives "mpeg"; a value without '/' gives "mp3".
        int index = contentType.lastIndexOf('/');
        String ext = null;
        if (index == -1) {
            ext = "mp3"; // по умолчанию
        } else {
            ext = contentType.substring(index + 1);
        }

        return ext;
    }


    public Date getStartRecord() {
        return startRecord;
    }

    public Date getEndRecord() {
        return endRecord;
    }

    public String getNameFileHeaderStream() {
        return nameFileHeaderStream;
    }

    public String getNameFileStream() {
        return nameFileStream;
    }


    /**
     * сохраняет мета-данные потока
     *
     * @param file               файл куда сохранить
     * @param nameFileHeaderFile имя файла куда сохранить
     */
    private void saveHeader(File file, String nameFileHeaderFile) {
        // Without a logo file name (a logo address with no '/'), the station keeps its address.
        if (fileNameLogo != null) {
            // The logo path is built from the resolved storage directory plus the logo file name
            // taken by createDestinationLogo.
            File fileLogo = new File(file, fileNameLogo);
            item.setImageUrl(fileLogo.getAbsolutePath());
        }

        File fileStream = new File(file, nameFileStream);

        // Both url and id become the absolute path of the local stream file, so readHeaderJson can
        // later re-root them by file name.
        item.setUrl(fileStream.getAbsolutePath()); // подменяем url на локальный
        item.setId(fileStream.getAbsolutePath());

        item.setRecordStart(startRecord);
        item.setRecordEnd(endRecord);
        item.setSourceId(Integer.valueOf(1)); // FIXME нужно-ли это?

        // The JSON is taken from the whole record, so the station changes above go into the
        // header.
        saveHeaderToGson(file, nameFileHeaderFile);
    }

    private void saveHeaderToGson(File file, String nameFileHeaderFile) {

        // Example: "rec_hs_A42_1000" is written as "rec_hs_A42_1000.json".
        String filePathHeaderJson = nameFileHeaderFile + JSON_PPOSTFIX;

        File fileHeaderStreamJson = new File(file, filePathHeaderJson);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileHeaderStreamJson);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Gson leaves out transient and static fields; with serializeNulls, unset fields such
            // as endRecord in the active header are written as null.
            String json = getGson().toJson(this);
            // The JSON String is wrapped in Java object serialization, matching the readObject in
            // readHeaderJson.
            oos.writeObject(json);
            oos.close();
            fos.close();
        } catch (Exception e) {
            // Errors are logged and swallowed, so a failed header write does not stop the
            // recording.
            Logger.error(TAG, "saveHeaderToGson Error" + e.getMessage());

            e.printStackTrace();
        }
    }

    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Null fields are written explicitly instead of being dropped from the JSON.
            gsonBuilder.serializeNulls();
            gson = gsonBuilder.create();
        }

        return gson;
    }

    /**
     * переводит статус записи в текущий статус активной записи
     */
    private synchronized void setActiveRecord(Boolean activeRecord) {
        this.activeRecord = activeRecord;
    }

    /**
     * Сохраняет потоковое радио
     *
     * @param file      папка куда сохранить
     * @param streamUrl String адрес потока
     */
    private void saveStream(File file, String streamUrl) throws IOException {

        // {stream_hash}_{timestamp}.{file_ext}

        String fileName = getNameFileStream();
        File fileStream = new File(file, fileName);
        // Creates or truncates the stream file; it must be closed on every exit path below.
        FileOutputStream fileOutputStream = new FileOutputStream(fileStream);

        URL url = new URL(streamUrl);
        InputStream input;
        try {
            // If the first connection fails, the output file is closed before rethrowing, which
            // sends recordStream to its dirty path.
            input = url.openStream();
        } catch (IOException e) {
            fileOutputStream.close();
            throw e;
        }

        boolean stoppedByMark = false;
        int countError = 0;
        try {

            // The stop-watch thread is started only once the connection is open; a Thread object
            // can be started only once.
            threadCheckMarkToStopRecord.start();

            byte[] buffer = new byte[4096];
            int bytes = 0;

            do {
                // The mark is checked before each read, and a read can block, so a stop takes
                // effect only after the current read returns.
                Boolean markStop = isMarkToStopRecord();
                if (markStop) {
                    stoppedByMark = true;
                    break;
                }

                bytes = input.read(buffer);
                if (bytes > 0) {
                    fileOutputStream.write(buffer, 0, bytes);
                } else {
                    // The failure count is never reset after good reads, so it counts failed reads
                    // over the whole recording, not only consecutive ones.
                    countError++;
                    input.close();

                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Reconnects after a 512 ms pause, and data from the new connection goes on
                    // being appended to the same file; if this open fails, the IOException handler
                    // below closes and rethrows.
                    input = url.openStream();
                }

            } while (countError <= MAX_COUNT_ERR); // выходим после нескольких неудачных попыток

            // Reaching here without the mark means eight reads failed.
            if (!stoppedByMark) {
                Logger.error(TAG, "Сбой записи потока. Запись закончена.");
            }

        } catch (IOException e) {
            Logger.error(TAG, "Error saveStream ", e.toString());
            input.close();
            fileOutputStream.close();
            e.printStackTrace();
            throw e;
        } finally {
            // Set on every exit so the stop-watch thread leaves its loop even when the recording
            // ended on errors or an exception.
            setMarkToStopRecord(true);
        }
        input.close();
        fileOutputStream.close();
    }

    /**
     * Сохраняет лого
     */
    private void saveLogoStation() {

        // The download runs on the io scheduler and this method returns at once; the header
        // written right after may be saved before the logo file exists.
        RecordManager rm = RecordManager.getInstance(appContext);

        String destination = createDestinationLogo();
        // With no usable logo file name there is no download, and fileNameLogo keeps its previous
        // value.
        if (destination != null) {
            rm.obserbableDownload(item.getImageUrl(), destination)
                    .subscribeOn(Schedulers.io())
                    .subscribe(bytes -> {
                        this.setSaveLogo(true);
                    }, error -> {
                        Logger.error(TAG, "error save file logo");
                        this.setSaveLogo(true);
                    });
        }
    }

    /**
     * формирует полный путь к файлу логотипа
     *
     * @return путь где расположено лого потокового радио
     */
    private String createDestinationLogo() {
        int index;
        String url = item.getImageUrl();
        index = url.lastIndexOf('/');
        String fileNameLogo = null;
        String destination = null;
        if (index > 0) {
            fileNameLogo = url.substring(index + 1);
            // Stored in the field so saveHeader can point the station's imageUrl at the local
            // copy.
            this.fileNameLogo = fileNameLogo;
            destination = folderStorage + "/" + fileNameLogo;
        }
        return destination;
    }

    /**
     * условие устанавливает переменную после того как логотип будет загружен или при любой ошибке в процессе загрузки логотипа
     */
    private synchronized void setSaveLogo(Boolean saveLogo) {
        isSaveLogo = saveLogo;
    }

    /**
     * выставляет метку запрета на запись в файл
     */
    private void checkMarkToStopRecord() {
        // Example: with scheduledDuration 60000 ms, the first poll after 60 s of elapsed time sets
        // the mark; startRecord is already set because the thread starts in saveStream.
        if (isExternalRequestToStop() || (((new Date()).getTime() - getStartRecord().getTime()) > scheduledDuration)) {
            Logger.debug("ISN_RECORD", "checkMarkToStopRecord to TRUE");
            setMarkToStopRecord(true);
        }
    }

    private static void testSaveStream(String stream, FileOutputStream fout) throws IOException {
        URL url = new URL(stream);

        int b;

        InputStream input = url.openStream();
        int length = 0;
        do {
            // Reads one byte at a time and stops at end of stream or after 64001 bytes have been
            // written.
            b = input.read();
            if (b == -1) {
                break;
            }
            fout.write(b);
        } while (++length <= 64000);
        input.close();
    }

    static void testSaveStreamChunked(String stream, FileOutputStream fout) throws IOException {
        URL url = new URL(stream);
        InputStream input = url.openStream();

        byte[] buffer = new byte[4096];
        int bytes = 0;
        int countBytes = 0;

        do {
            bytes = input.read(buffer);
            if (bytes > 0) {
                fout.write(buffer, 0, bytes);
                // Adds 4096 for each read whatever the read returned, so the loop stops after at
                // most 49 reads (49 × 4096 = 200704 > 200000).
                countBytes += 4096;
            } else {
                break;
            }

        } while (countBytes <= 200000);

        input.close();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal records have equal hash codes.
        int result = getStream().hashCode();
        result = 31 * result + getNameFileStream().hashCode();
        result = 31 * result + getNameFileHeaderStream().hashCode();
        result = 31 * result + getStartRecord().hashCode();
        result = 31 * result + getEndRecord().hashCode();
        result = 31 * result + scheduledDuration.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecordRadiostationItem)) return false;

        RecordRadiostationItem that = (RecordRadiostationItem) o;

        if (!getStream().equals(that.getStream())) return false;
        if (!getNameFileStream().equals(that.getNameFileStream())) return false;
        if (!getNameFileHeaderStream().equals(that.getNameFileHeaderStream())) return false;
        if (!getStartRecord().equals(that.getStartRecord())) return false;
        if (!getEndRecord().equals(that.getEndRecord())) return false;
        return scheduledDuration.equals(that.scheduledDuration);
    }

    public String getStream() {
        return stream;
    }

    @Override
    public int compareTo(Object o) {
        // Orders by stream address, then by stream file name; records that differ only in times or
        // duration compare as 0 while equals is false.
        int compareResult = 0;

        if (this == o)
            return 0;

        // A non-record object always sorts before this one.
        if (!(o instanceof RecordRadiostationItem))
            return 1;

        RecordRadiostationItem that = (RecordRadiostationItem) o;

        if (!getStream().equals(that.getStream())) {
            return getStream().compareTo(that.getStream());
        }

        if (!getNameFileStream().equals(that.getNameFileStream())) {
            return getNameFileStream().compareTo(that.getNameFileStream());
        }

        return compareResult;
    }

    /**
     * удаляет файлы записи
     *
     * @param context      контекст приложения
     * @param folderRecord папка, где расположены записи
     */
    void deleteFiles(Context context, String folderRecord) {
        File file = FileStorage.getStorageDir(context, folderRecord);

        // Both header names are removed, so cleanup works whether or not the header was already
        // renamed from "rec_"; the logo file is not deleted.
        File fileHeaderStreamJsonActive = new File(file, this.getNameFileHeaderStreamActiveRecording() + JSON_PPOSTFIX);
        File fileHeaderStreamJson = new File(file, this.getNameFileHeaderStream() + JSON_PPOSTFIX);

        File fileStream = new File(file, this.getNameFileStream());

        deleteFile(fileHeaderStreamJsonActive);
        deleteFile(fileHeaderStreamJson);
        deleteFile(fileStream);
    }

    private boolean deleteFile(File file) {
        boolean result = false;
        if (file.exists()) {
            // Returns false when the file is missing or could not be deleted; callers ignore the
            // result.
            result = file.delete();
        }
        return result;
    }

    /**
     * считывает путь к потоку записи
     *
     * @param path путь
     * @return корректированный путь
     */
    private static String correctPath(Context context, String folderStorage, String path) {
        int index;
        String result = null;

        // Keeps only the file name after the last '/': "/old/dir/A42_1000.mp3" becomes "<storage
        // dir>/A42_1000.mp3"; a path without '/' gives null.
        index = path.lastIndexOf('/');
        if (index != -1) {

            String fileName = path.substring(index + 1);
            File file = FileStorage.getStorageDir(context, folderStorage);
            File fileUrlStream = new File(file, fileName);
            result = fileUrlStream.getAbsolutePath();
        }

        return result;
    }

    /**
     * корректирует пути для record поток и логотип станции
     *
     * @param context       конекст
     * @param folderStorage подпапка хранилища, папка записи
     * @param item          запись потока
     */
    private static void correctPathRecordRadiostationItem(Context context, String folderStorage, RecordRadiostationItem item) {
        String urlStream = item.getItem().getUrl();
        String urlLogo = item.getItem().getImageUrl();

        urlStream = correctPath(context, folderStorage, urlStream);
        // On null the stored value is kept as read.
        if (urlStream != null) {
            item.getItem().setUrl(urlStream);
        }

        urlLogo = correctPath(context, folderStorage, urlLogo);
        if (urlLogo != null) {
            item.getItem().setImageUrl(urlLogo);
        }
    }

    /**
     * обновляет записи
     */
    void updateHeader(Context context, String folderStorage) throws IOException {
        updateHeaderJson(context, folderStorage);
    }

    void updateHeaderJson(Context context, String folderStorage) throws IOException {
        File file = FileStorage.getStorageDir(context, folderStorage);
        FileOutputStream fout = null;

        // Writes to the final header name, without "rec_", in the same wrapped-JSON format; unlike
        // saveHeader, it leaves the station url, id and image untouched.
        File fileHeaderStream = new File(file, nameFileHeaderStream + JSON_PPOSTFIX);
        // Open or write failures propagate to the caller instead of being logged.
        fout = new FileOutputStream(fileHeaderStream);
        ObjectOutputStream oos = new ObjectOutputStream(fout);

        item.setRecordStart(startRecord);
        item.setRecordEnd(endRecord);
        item.setSourceId(Integer.valueOf(1)); // FIXME нужно-ли это?

        String json = getGson().toJson(this);

        oos.writeObject(json);
        oos.close();
        fout.close();
    }

    /**
     * переименование файла
     *
     * @param file файл
     */
    private void renameHeaderFileToInactive(File file, String nameFileHeaderStreamActiveRecording, String nameFileHeaderStream) {
        File fileHeaderActive = null;
        File fileHeaderInactive = null;

        fileHeaderActive = new File(file, nameFileHeaderStreamActiveRecording);
        fileHeaderInactive = new File(file, nameFileHeaderStream);
        // The rename result is not checked; the plain name and its ".json" form are each moved.
        fileHeaderActive.renameTo(fileHeaderInactive);

        renameHeaderFileJsonToInactive(file, nameFileHeaderStreamActiveRecording, nameFileHeaderStream);
    }

    private void renameHeaderFileJsonToInactive(File file, String nameFileHeaderStreamActiveRecording, String nameFileHeaderStream) {
        File fileHeaderActive = null;
        File fileHeaderInactive = null;

        fileHeaderActive = new File(file, nameFileHeaderStreamActiveRecording + JSON_PPOSTFIX);
        fileHeaderInactive = new File(file, nameFileHeaderStream + JSON_PPOSTFIX);
        fileHeaderActive.renameTo(fileHeaderInactive);
    }

    public void setItem(Station item) {
        this.item = item;
    }

    public STATUS getStatus() {
        return status;
    }

    public void setDuration(long duration) {
        // In milliseconds; the stop-watch thread reads it on each poll, so a change during a
        // recording applies on the next poll.
        scheduledDuration = duration;
    }

    private void setEndRecord(Date endRecord) {
        this.endRecord = endRecord;
    }

    private void startTestRecord() throws IOException {
        // Names are built in the same order as in startRecord, because the header name needs
        // startRecord already set.
        startRecord = new Date();
        nameFileStream = buildNameFileStream(startRecord);
        nameFileHeaderStream = buildNameFileHeaderStream();
    }

}
