/*
 * Observer for a streamed download: saveFile writes a response body to disk while reporting
 * progress, and the Rx callbacks pass the outcome on to the subclass. saveFile records the target
 * directory and file name in fields that onError later uses to remove a partial file. For that
 * cleanup to find the file, saveFile has to run before a failure is reported. abort() sets a
 * volatile flag that the copy loop checks on every chunk, which lets another thread stop the copy.
 */
package com.normelia.module.common.base;

import io.reactivex.observers.DefaultObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * 下载
 * @param <T>
 */
public abstract class FileDownLoadObserver<T> extends DefaultObserver<T> {
    /**
     * Set true at the start of each saveFile run, so an abort() issued before saving begins is
     * overwritten and has no effect.
     */
    private volatile boolean isDownLoading; //是否下载中
    private String destFileDir;    //下载存储目录
    private String destFileName;   //下载存储文件名

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable t) {
        try {
            // If saveFile never ran, both fields are null and the File constructor throws; the
            // catch absorbs that, so onDownLoadFail is still reached.
            File file = new File(destFileDir, destFileName);
            if (file.exists()) {
                file.delete();  //下载失败时删除该文件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onDownLoadFail(t);
    }


    @Override
    public void onNext(T t) {
        onDownLoadSuccess(t);
    }


    /**
     * 下载出错
     */
    public abstract void onDownLoadFail(Throwable t);

    public File saveFile(ResponseBody body, String destFileDir, String destFileName) throws IOException {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;

        File file = null;
        isDownLoading = true;
        byte[] buf = new byte[2048];
        int len = 0;    //每次读的长度
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = body.byteStream();     //获取网络数据流（输入流）
            // OkHttp reports -1 here when the length is unknown, and that value is passed to
            // onProgress as total.
            long total = body.contentLength();  //下载的数据总长度
            long sum = 0;   //sum为已经下载的数据总长度

            File dir = new File(destFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, destFileName);
            fos = new FileOutputStream(file);   //文件输出流
            // Each read returns up to 2048 bytes; for a 5000-byte body read in full chunks,
            // progress arrives as 2048, 4096 and then 5000.
            while ((len = is.read(buf)) != -1) {
                if (isDownLoading) {
                    sum += len;
                    fos.write(buf, 0, len);     //写buf到文件
                    onProgress(sum, total);    //回调进度
                } else {
                    // When aborted, the chunk just read is discarded, the partial file is deleted
                    // and the loop ends; the returned File then names a path that no longer
                    // exists.
                    abort();
                    if (file.exists()) {
                        file.delete();
                    }
                    break;
                }
            }
            fos.flush();
        } finally {
            // Both streams are closed here even when a read or write throws; close errors are only
            // printed, so the original exception still propagates.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 下载过程中更新进度
     *
     * @param sum   已经下载的数据总长度
     * @param total 下载的数据总长度
     */
    public abstract void onProgress(long sum, long total);


    /**
     * 下载成功
     */
    public abstract void onDownLoadSuccess(T t);

    public void abort(){
        isDownLoading = false;
    }

}
