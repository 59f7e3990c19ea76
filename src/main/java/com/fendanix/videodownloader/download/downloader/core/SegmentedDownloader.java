/*
 * Downloads a file made of parts listed by a DownloadPlan, running one part worker after another
 * on the calling thread. Each part is written to its own file in a directory named by the download
 * id beside the target. Once all parts exist they are concatenated in plan order into the target,
 * then removed. A stored record of link, total part count and downloaded part count lets a later
 * run skip parts whose 1-based index is at or below the downloaded count. Setup failures are
 * reported through markFailed; errors during the part loop only clear the record in one state.
 */
package com.fendanix.videodownloader.download.downloader.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fendanix.videodownloader.download.downloader.executor.DownloadTask;
import com.fendanix.videodownloader.download.downloader.provider.DownloadManagerProvider;
import com.fendanix.videodownloader.download.downloader.model.DownloadItem;
import com.fendanix.videodownloader.download.downloader.model.segment.DownloadHelper;
import com.fendanix.videodownloader.download.downloader.model.segment.DownloadPlan;
import com.fendanix.videodownloader.download.downloader.model.segment.DownloadRecord;
import com.fendanix.videodownloader.download.downloader.model.segment.FileRange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SegmentedDownloader extends DownloadWorker {

    public SegmentedDownloader(DownloadItem fileDownload, Context appContext, DownloadTask callback) {
        super(fileDownload, appContext, callback);
        // Replaces the inherited store with the provider built from the application context, which
        // getStore is used against below.
        store = DownloadManagerProvider.getInstance(appContext.getApplicationContext());
    }

    @Override
    public void run() {
        DownloadRecord fileDownloadRecord = null;
        DownloadPlan downloadPlan;
        try {

            // The target file and its directory must exist before any record work; failing here
            // goes straight to markFailed.
            DownloadUtils.prepareFile(filePath);

            Cursor cursor = getStore().queryRecord(id);
            fileDownloadRecord = DownloadUtils.readRecord(cursor, true, false);
            // When a record exists, its stored link is used rather than the item's url, so a
            // resumed run reloads the same plan.
            downloadPlan = DownloadHelper.loadPlan(fileDownloadRecord == null ? url : fileDownloadRecord.getLink());

            if (downloadPlan == null) {
                markFailed(fileDownloadRecord);
                return;
            }

            if (fileDownloadRecord == null) {
                // A new record starts with 0 parts done and as many parts as the plan has ranges.
                fileDownloadRecord = new DownloadRecord(id, downloadPlan.getLink(), downloadPlan.getRanges().size(), 0);
                getStore().saveRecord(id, downloadPlan.getLink(), downloadPlan.getRanges().size());
            } else if (fileDownloadRecord.getDownloadedCount() > 0) {
                // 903 when every part is already there, 901 while parts are still missing
                notifyProgress(id, fileDownloadRecord.getDownloadedCount() == fileDownloadRecord.getTotalCount() ? 903 : 901, DownloadUtils.percentOf(fileDownloadRecord.getDownloadedCount(), fileDownloadRecord.getTotalCount()), fileDownloadRecord.getDownloadedCount(), fileDownloadRecord.getTotalCount(), -1);
            }
        } catch (Throwable t) {
            markFailed(fileDownloadRecord);
            return;
        }

        // Incremented before use, so the first part is index 1, matching the downloaded count
        // compared below.
        int partIndex = 0;
        List<ChunkedDownloadWorker> chunks = new ArrayList<>();
        try {
            int alreadyCompleted = fileDownloadRecord.getDownloadedCount();

            for (FileRange fileRange : downloadPlan.getRanges()) {
                partIndex++;
                // Every part gets a worker, including skipped ones, so mergeSegments sees the
                // whole list in order.
                ChunkedDownloadWorker chunkedDownloadWorker = createSegment(fileRange, partIndex, downloadPlan.getLink(), fileDownloadRecord.getTotalCount());
                chunks.add(chunkedDownloadWorker);

                // We have to complete downloading all the chunks,
                // but we do not have to really run a noticable download for the ones alredy completed
                // their download
                if (partIndex <= alreadyCompleted) continue;

                // Cancellation is set on the worker before it runs, so each remaining part starts
                // already cancelled.
                if (cancelled) chunkedDownloadWorker.cancel();

                // A part that throws ends the loop, and merging, deleting and completion are all
                // skipped.
                chunkedDownloadWorker.run();
            }

            // Merge must come before deleteSegments, and completion is reported only after the
            // target holds every part.
            mergeSegments(filePath, chunks);
            deleteSegments(chunks);
            completeDownload();
            recordExistingFile();

        } catch (Exception e) {

            // Only in state 2 are the record and files removed; in any other state they stay so a
            // later run can resume.
            if (getState() == 2) {
                cleanupRecord();
            }

        } finally {
            // Reached only once the part loop starts; the early returns after markFailed above
            // skip it.
            super.onFinish();
        }
    }

    /**
     * Files are removed only when the store reports that the record was deleted; any error is
     * ignored.
     */
    private void cleanupRecord() {
        try {
            if (getStore().deleteRecord(id)) {
                File fileDirectory = DownloadUtils.getSiblingFile(filePath, id);
                DownloadUtils.deleteRecursively(fileDirectory);
                DownloadUtils.deleteFile(filePath);
            }
        } catch (Throwable t) {

        }
    }

    private void recordExistingFile() {
        try {
            File f = new File(filePath);
            if (f.exists()) {
                long length = f.length();
                // Reports the merged file's length as both done and total, so the stored byte
                // range shows it as full.
                recordRange(id, length, length);
            }
        } catch (Throwable t) {

        }
    }

    private void deleteSegments(List<ChunkedDownloadWorker> workers) {
        for (ChunkedDownloadWorker c : workers) {
            File f = new File(c.filePath);
            if (f != null && f.exists()) f.delete();
        }

        File f = new File(filePath);
        if (f.exists()) {
            File fileDirectory = new File(f.getParentFile(), String.valueOf(id));
            // A directory deletes only when empty, so it remains if any part file could not be
            // removed; it is checked only when the target exists.
            if (fileDirectory.exists()) fileDirectory.delete();
        }
    }

    private void mergeSegments(String file, List<ChunkedDownloadWorker> chunks) throws Exception {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            File outFile = new File(file);
            // Opened without append, so the target is truncated and a rerun does not repeat data.
            out = new FileOutputStream(outFile, false);
            byte[] buf = new byte[1024];
            for (ChunkedDownloadWorker chunk : chunks) {
                File f = new File(chunk.filePath);
                // A missing part file is skipped without error, leaving the merged file short of
                // that part.
                if (!f.exists()) continue;
                in = new FileInputStream(f);
                int count;
                while ((count = in.read(buf)) != -1)
                    out.write(buf, 0, count);
                in.close();
                f.delete();
                if (in != null) in.close();
            }

        } catch (Throwable e) {
            if (in != null) in.close();
            throw e;
        } finally {
            if (out != null) try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    private void markFailed(DownloadRecord fileDownloadRecord) {
        // 904: the download failed
        if (recordProgress(id, 904, -1)) {
            // Uses part counts from the record when there is one, otherwise the worker's byte
            // figures; nothing is sent if recordProgress returns false.
            if (fileDownloadRecord != null)
                notifyProgress(id, 904, DownloadUtils.percentOf(fileDownloadRecord.getDownloadedCount(), fileDownloadRecord.getTotalCount()), fileDownloadRecord.getDownloadedCount(), fileDownloadRecord.getTotalCount(), -1);
            else
                notifyProgress(id, 904, progressPercent, downloadedBytes, totalSize, -1);
        }
    }

    private void completeDownload() {
        // 903: the download is complete
        if (recordProgress(id, 903, -1))
            notifyProgress(id, 903, 100, 1, 1, -1);
        super.onFinish();
    }

    private ChunkedDownloadWorker createSegment(FileRange fileRange, int partIndex, String finalPartLink, int totalParts) {
        // The part link is resolved against the plan's link; its last path segment becomes part of
        // the file name.
        String partLink = DownloadHelper.resolveLink(fileRange.getUri().toString(), finalPartLink);
        Uri uri = Uri.parse(partLink);
        String fileName = uri.getLastPathSegment();
        File originalFile = new File(filePath);
        File fileDirectory = new File(originalFile.getParentFile(), String.valueOf(id));

        // E.g. id 7, part 2 and segment "seg2.ts" give "<parent>/7/VD_7_2_seg2.ts.pms"; a link
        // with no path segment puts "null" in the name.
        File partFile = new File(fileDirectory, String.format("VD_%s_%s_%s.pms", id, partIndex, fileName));
        ChunkedDownloadWorker chunkedDownloadWorker = new ChunkedDownloadWorker(partIndex, partLink, partFile.getAbsolutePath(), 0, id, totalParts, store, this);
        return chunkedDownloadWorker;
    }

}
