/*
 * Reads and writes UTF-8 text files on external storage, and writes an OkHttp download body into a
 * file at a given offset. getSDPath builds the app folder path under the external storage root.
 * readSdTxt resolves its argument against that folder, while writeSdTxt uses its path as given.
 * The text methods log and return instead of throwing, while saveFile rethrows I/O errors to its
 * caller.
 */
package obtanix.BTCBOX.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class SdHelper {

    /** 获取SD卡路径 */
    public static String getSDPath() {
        // Stays empty when storage is not mounted, so a caller that prepends it gets a bare
        // relative path.
        String sdPath = "";
        File sdDir = null;
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        if (sdDir != null) {
            // The result is the root's path followed by //jinmofang//, so a file name can be
            // appended directly.
            sdPath = sdDir.toString() + "//jinmofang//";
        }
        return sdPath;
    }

    /** 向SD卡写txt文件 */
    public static void writeSdTxt(String path, String text) {
        // 检测sd卡状态
        if (!Environment.getExternalStorageState().equals("mounted")) {
            LogUtil.e("SD卡不可用--write");
            return;
        }
        // 文件路径
        String fName = path;
        FileOutputStream fos;
        OutputStreamWriter osw;
        BufferedWriter bw;
        try {
            File sFile = new File(fName);
            // 创建文件
            if (!sFile.exists()) {
                // createNewFile throws when the parent folder is missing; the catch below logs
                // that, and nothing is written.
                sFile.createNewFile();
            }
            // 文件编码为UTF-8
            fos = new FileOutputStream(sFile);
            osw = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(osw);
            // 写入内容
            bw.write(text);
            // Closing the buffered writer flushes the text and closes the writer and stream
            // beneath it.
            bw.close();
        } catch (Exception e) {
            LogUtil.e("写文件内容操作出错");
            e.printStackTrace();
        }
    }

    /** 读取SD卡txt文本内容 */
    public static String readSdTxt(String path) {
        FileInputStream fileIn;
        BufferedInputStream bufferInput;
        BufferedReader br;
        String content = "";
        // 检测sd卡状态
        if (!Environment.getExternalStorageState().equals("mounted")) {
            LogUtil.e("SD卡不可用--read");
            return "";
        }
        // 创建SD卡文件
        File file = new File(getSDPath() + path);
        // A missing file is created empty and read as an empty string; a failure to create it is
        // ignored.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {

            }
            return "";
        }
        // 根据SD卡地址创建目录
        File dir = new File(getSDPath());
        if (!dir.exists()) {
            dir.mkdir();
        }
        // 获取file内容
        try {
            fileIn = new FileInputStream(file);
            bufferInput = new BufferedInputStream(fileIn);
        } catch (Exception e) {
            LogUtil.e("1读文件错误" + e.getMessage());
            return "";
        }
        try {
            br = new BufferedReader(new InputStreamReader(bufferInput, "utf-8"));
        } catch (Exception e) {
            LogUtil.e("2读文件错误" + e.getMessage());
            return "";
        }
        String line = "";
        try {
            while ((line = br.readLine()) != null) {
                // readLine strips line breaks, so lines are joined with no separator: a file
                // holding a and b on two lines reads as ab.
                content += line;
            }
            br.close();
            bufferInput.close();
        } catch (IOException e) {
            LogUtil.e("3读文件错误" + e.getMessage());
            return "";
        }
        return content;
    }
    /**
     * Writes the response body into file starting at byte offset start, for resumed downloads. It
     * maps contentLength bytes from start; for example, start 1000 and length 500 maps bytes
     * 1000–1499 and grows a shorter file. An unknown length of -1 makes map throw
     * IllegalArgumentException, which is not caught here. A read or write error is thrown on.
     */
    public static void saveFile(Response response, long start, File file) throws IOException {
        RandomAccessFile randomAccessFile = null;
        MappedByteBuffer mappedByteBuffer = null;
        InputStream is = null;
        ResponseBody body = null;
        FileChannel channelOut = null;
        // 随机访问文件，可以指定断点续传的起始位置
        try {
            body = response.body();
            is = body.byteStream();
            long allLength = body.contentLength();
            // Mode rwd opens the file for reading and writing, creates it if absent, and writes
            // content updates to the device synchronously.
            randomAccessFile = new RandomAccessFile(file, "rwd");
            channelOut = randomAccessFile.getChannel();
            // 内存映射，从 start 处开始写入
            mappedByteBuffer = channelOut.map(FileChannel.MapMode.READ_WRITE, start,
                    allLength);
            byte[] buffer = new byte[1024];
            int len;
            // put throws BufferOverflowException, not IOException, if the body yields more bytes
            // than contentLength; that exception is not caught by this method.
            while ((len = is.read(buffer)) != -1) {
                mappedByteBuffer.put(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Errors while closing are only printed, so they never replace an exception thrown
            // from the try.
            try {
                if (is != null) {
                    is.close();
                }
                if (channelOut != null) {
                    channelOut.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
