/*
 * File helpers shared through one lazily created instance. They copy between file paths and
 * content Uris, delete files and folders, and copy files while encrypting or decrypting them with
 * AES. They also write text under the app's files directory, read text back (detecting the
 * encoding for Uris) and take names from Uris. Methods keep no state between calls. They report
 * outcomes in different ways: booleans, status strings, toasts or only log lines.
 */
package com.valvirel.watasiha.memo2020.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.database.export.myCrypt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class mFile {
    private static mFile instance;
    private mFile(){}

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static mFile getInstance(){
        if (instance == null){
            instance = new mFile();
        }
        return instance;
    }

    /**
     * saveToUri passes its open stream to write and closes it once write returns, so an
     * implementation must finish all writing inside the call.
     */
    public interface Callback {
        void write(FileOutputStream stream);
    }

    public boolean exist(String source){
        File sourceFile = new File(source);
        return sourceFile.exists();
    }

    /**
     * The result starts as true and becomes false only when an exception is thrown, so a missing
     * source returns true without copying anything.
     */
    public boolean copy(String source, String destination){
        boolean result = true;
        File sourceFile = new File(source);
        File destinationFile = new File(destination);
        if (sourceFile.exists()) {
            Log.e("fc","sourceFile.exists()");

            if (!destinationFile.exists()) {
                Log.e("fc","!destinationFile.exists()");

                // Missing parent folders are created so that FileOutputStream can open a
                // destination in a new folder. The mkdirs result is not checked.
                destinationFile.getParentFile().mkdirs();
            }
            try {

                InputStream fileInputStream = new BufferedInputStream(new FileInputStream(sourceFile));
                OutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

                byte[] buffer = new byte[4096];
                int readCount;
                // read returns -1 at the end of the stream. Writing only readCount bytes keeps the
                // last, partly filled buffer from adding stale bytes.
                while ((readCount = fileInputStream.read(buffer)) != -1){
                    fileOutputStream.write(buffer,0,readCount);
                }
                fileOutputStream.flush();

                fileInputStream.close();
                fileOutputStream.close();
            } catch (Exception e) {
                for(StackTraceElement errorStack : e.getStackTrace()){
                    Log.e("test", errorStack.toString());
                }
                result = false;
            }

        }
        return result;
    }
    //copyのDocument版
    public boolean copy(Context context, String source, Uri destination){
        // Copies a local path into a content Uri through a file descriptor opened in "w" mode. Any
        // other scheme returns false with a toast. Exceptions return false and show their text in
        // a toast.
        boolean result = true;
        String scheme = destination.getScheme();
        try {
            if(scheme.equals(SCHEME_CONTENT)){
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(destination, "w");
                InputStream fileInputStream = new BufferedInputStream(new FileInputStream(source));
                OutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(pfd.getFileDescriptor()));
                byte[] buffer = new byte[4096];
                int readCount;
                while ((readCount = fileInputStream.read(buffer)) != -1){
                    fileOutputStream.write(buffer,0,readCount);
                }
                fileOutputStream.flush();
                fileInputStream.close();
                fileOutputStream.close();
                // The descriptor is closed only after the stream wrapping it has been flushed and
                // closed.
                pfd.close();
            } else {
                result = false;
                Toast.makeText(context,"Unknown scheme", Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            result = false;
            Toast.makeText(context,"Cannot write the file:" +e.toString(), Toast.LENGTH_LONG).show();
        }
        return result;
    }
    //copyのDocument版
    public boolean copy(Context context,Uri source,String destination){
        // Copies from a content Uri into a local path, the reverse of the method above, with the
        // same scheme check and toast reporting.
        boolean result = true;
        String scheme = source.getScheme();
        try {
            if (scheme.equals(SCHEME_CONTENT)) {
                InputStream input = context.getContentResolver().openInputStream(source);
                InputStream fileInputStream = new BufferedInputStream(input);
                OutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(destination));

                byte[] buffer = new byte[4096];
                int readCount;
                while ((readCount = fileInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, readCount);
                }
                fileOutputStream.flush();

                fileInputStream.close();
                fileOutputStream.close();
            } else {
                result = false;
                Toast.makeText(context, "Unknown scheme", Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            result = false;
            Toast.makeText(context,"Cannot write the file:" +e.toString(), Toast.LENGTH_LONG).show();
        }
        return result;
    }

    //指定したパスのフォルダ内のファイルを削除する。
    //サブフォルダ内のデータやエクセプトパスは除外する。
    public void deleteFilesInDirectory(String path,String excepts){
        // Only direct children are visited. A child is skipped when its absolute path equals
        // excepts, so excepts must be an absolute path to match. File.delete fails on a non-empty
        // folder, so such folders stay.
        File dirPath = new File(path);
        if(dirPath.isDirectory()){
            for(File deleteFile : dirPath.listFiles()){
                if(!deleteFile.getAbsolutePath().equals(excepts)) {
                    if(deleteFile.delete()) {
                        Log.e("test", "deleteFile " + deleteFile.getAbsolutePath());
                    };
                }
            }
        }
    }

    //フォルダごと消すとき
    public void deleteDirectory(String path){

        // Exceptions from the recursive delete are swallowed, and the caller gets no result.
        Log.e("test delete",path);
        try {
            recursiveDeleteFile(new File(path));
        } catch (Exception e){
        }
    }
    /**
     * Goes depth first and removes children before their parent, because File.delete cannot remove
     * a non-empty folder. A missing path returns at once.
     */
    private static void recursiveDeleteFile(File file) throws Exception{
        // 存在しない場合は処理を終了
        if (!file.exists()){
            return;
        }
        // 処理対象がディレクトリの場合は再帰処理
        if (file.isDirectory()){
            for (File child : file.listFiles()){
                recursiveDeleteFile(child);
            }
        }
        // File or Directoryを削除する
        file.delete();
        Log.e("test","deleteFile " + file.getAbsolutePath());

    }


    /**
     * Only Uris with this scheme are written or read by the Uri-based methods here.
     */
    private final static String SCHEME_CONTENT = "content";

    /**
     * Writes the whole array in one call and reports success or failure only by toast. There is no
     * return value.
     */
    public void saveBytesToUri(Context context,Uri uri,byte[] data){
        try {
            String scheme = uri.getScheme();
            if(scheme.equals(SCHEME_CONTENT)){
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "w");
                FileOutputStream fout = new FileOutputStream(pfd.getFileDescriptor());
                fout.write(data);
                fout.close();
                pfd.close();
                Toast.makeText(context, "success ", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context,"Unknown scheme", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e){
            Toast.makeText(context,"Cannot write the file:" +e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only after the callback has written and both the stream and the descriptor are
     * closed. A non-content scheme or any exception returns false without a message.
     */
    public boolean saveToUri(Context context,Uri uri,Callback callback) {
        try {
            String scheme = uri.getScheme();
            if (scheme.equals(SCHEME_CONTENT)) {
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "w");
                FileOutputStream fout = new FileOutputStream(pfd.getFileDescriptor());
                callback.write(fout);
                fout.close();
                pfd.close();
                return true;
            }
        }catch(Exception e){

        }
        return false;
    }


    //fileを暗号化しながらcopy
    public String encryptFileCopy(String pass, String source, String destination){
        // Returns the status strings "success copying", "failed" or "no files" instead of a
        // boolean.
        File sourcefile = new File(source);
        File newfile = new File(destination);
        String result = "success copying";
        if(sourcefile.exists()){
            if(newfile.exists()){
            }

            try{
                myCrypt crypt = new myCrypt();
                crypt.setPassword(pass);
                // The key and IV come from myCrypt after setPassword. decryptFileCopy builds its
                // cipher the same way in DECRYPT_MODE.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE,crypt.getKey(),crypt.getIv());

                FileInputStream in = new FileInputStream(sourcefile);
                FileOutputStream out = new FileOutputStream(newfile);
                CipherOutputStream cipherOutputStream = new CipherOutputStream(out,cipher);

                byte[] buffer = new byte[4096];
                int readCount;
                while((readCount = in.read(buffer)) != -1){
                    cipherOutputStream.write(buffer,0,readCount);
                }
                cipherOutputStream.flush();
                // Closing the CipherOutputStream runs the final cipher step and writes the padded
                // last block. With PKCS5 padding the output rounds up to the next 16 bytes: a
                // 20-byte file becomes 32 bytes, and a 32-byte file becomes 48.
                cipherOutputStream.close();
                in.close();

            }catch(Exception e){
                for(StackTraceElement errorStack : e.getStackTrace()){
                    Log.e("stacktrace", errorStack.toString());
                }
                // A partly written output file is removed, so a failed copy leaves no destination
                // file.
                newfile.delete();
                result = "failed";
            }

        }else{
            result = "no files";
        }
        return result;
    }
    /**
     * Returns false when the source is missing or any step throws, and true otherwise.
     */
    public boolean decryptFileCopy(String pass,String source, String destination){
        File sourcefile = new File(source);
        File newfile = new File(destination);
        boolean result = true;

        if(sourcefile.exists()){
            if(newfile.exists()){
            }

            try{
                myCrypt crypt = new myCrypt();
                crypt.setPassword(pass);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE,crypt.getKey(),crypt.getIv());

                FileInputStream in = new FileInputStream(sourcefile);
                FileOutputStream out = new FileOutputStream(newfile);
                CipherInputStream cipherInputStream = new CipherInputStream(in,cipher);

                byte[] buffer = new byte[4096];
                int readCount;
                while((readCount = cipherInputStream.read(buffer)) != -1){
                    out.write(buffer,0,readCount);
                }
                out.flush();
                out.close();
                cipherInputStream.close();

            }catch(Exception e){
                // As in encryptFileCopy, the partial output is deleted on failure.
                newfile.delete();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    //ファイルの書き込み及びテキスト読み込み
    public void write(Context context,String filename,String filebody){
        // openFileOutput with MODE_PRIVATE creates or replaces the named file in the app's private
        // storage. The text is encoded with the platform default charset, and errors are only
        // logged.
        try {
            FileOutputStream fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            bufferedWriter.write(filebody);
            bufferedWriter.flush();
            bufferedWriter.close();
        }catch(Exception e){
            Log.e("Error",e.getLocalizedMessage());
        }
    }

    /**
     * Creates each level in turn; for example "a/b" creates files/a and then files/a/b. Only
     * levels that did not exist affect the result, so folders that already exist count as success.
     */
    public boolean mkdirBelowFilesDir(Context context,String directoryName){
        File files = context.getFilesDir();

        String[] directories = directoryName.split("/");
        StringBuilder path = new StringBuilder(files.getAbsolutePath());
        boolean result = true;
        for(int i = 0; i < directories.length; i++){
            path.append("/" + directories[i]);
            File file = new File(path.toString());
            if(!file.exists()){
                // The non-short-circuit & still attempts the remaining mkdir calls after one
                // fails, but the result stays false.
                result = result & file.mkdir();
            }
        }
        return result;
    }

    /**
     * Writes into the app's files directory at directoryName/filename. Returns false if creating
     * the folder fails or the write throws.
     */
    public boolean write(Context context,String directoryName,String filename,String filebody){

        if(mkdirBelowFilesDir(context,directoryName)){
            String path = context.getFilesDir().getAbsolutePath() + "/" + directoryName;
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(path + "/" + filename);
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                bufferedWriter.write(filebody);
                bufferedWriter.flush();
                bufferedWriter.close();
                return true;
            } catch (Exception e) {
                Log.e("Error", e.getLocalizedMessage());
            }
        }
        return false;
    }

    /**
     * For a content Uri, takes the DISPLAY_NAME column of the first row from the resolver. If that
     * gives null, it uses the last path segment instead; for example, "/x/y/note.txt" gives
     * "note.txt".
     */
    public String getFileName(Context context,Uri uri){
        String result = null;
        if(uri.getScheme().equals(SCHEME_CONTENT)){
            try(Cursor cursor = context.getContentResolver().query(uri,null,null,null,null)){
                if(cursor != null && cursor.moveToFirst()){
                    result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                }
            }
        }
        if(result == null){
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if(cut != -1){
                result = result.substring(cut + 1);        }
        }
        return result;
    }

    /**
     * Appends "\n" after every line, so the result always ends with a newline when the file has
     * text, and "\r\n" line endings become "\n". An error returns whatever was read before it, or
     * "" if nothing was read.
     */
    public String getTextFileBody(String filename){
        String text = "";
        StringBuilder returnText = new StringBuilder();
        try{
            File file = new File(filename);
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            while((text = bufferedReader.readLine()) != null){
                returnText.append(text).append("\n");
            }
            bufferedReader.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return returnText.toString();
    }

    public String getTextFileBody(Context context,Uri uri){
        String text;
        StringBuilder returnText = new StringBuilder();
        try{
            // Detection opens and reads its own stream, so the Uri is opened twice.
            String encode = new FileCharDetector(context,uri).detect();

            InputStream is = context.getContentResolver().openInputStream(uri);

            // If detection returned null, this constructor throws. The catch then leaves the
            // result empty.
            InputStreamReader inputStreamReader = new InputStreamReader(is,encode);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while((text = bufferedReader.readLine()) != null){
                returnText.append(text).append("\n");
            }
            bufferedReader.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return returnText.toString();
    }

    /**
     * split drops trailing empty strings, so both "/a/b/c" and "/a/b/c/" give "c".
     */
    public String getDirectoryName(Uri uri){
        String[] paths = uri.getPath().split("/");
        return paths[paths.length-1];
    }

}
