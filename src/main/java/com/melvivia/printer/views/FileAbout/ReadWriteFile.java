package com.melvivia.printer.views.FileAbout;

import android.content.Context;

import com.melvivia.printer.views.oss.app.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Files of the app: settings and labels are stored as serialized strings.
 */
public class ReadWriteFile {

    /** Reads a string stored with ObjectOutputStream; null when the file does not exist. */
    public static String readFromSDString(String path) throws IOException, ClassNotFoundException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (String) in.readObject();
        }
    }

    /** The text of a file in the app's assets, or an empty string when it cannot be read. */
    public static String readAssets(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Stores a string with ObjectOutputStream as the file dirPath/name (readFromSDString reads it
     * back), making the folder when missing and replacing the file; a failure is only printed.
     */
    public static void saveStringToFile(String dirPath, String name, String content) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)))) {
            out.writeObject(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the string stored as <storage root>/melvivia<dir>/<name>: the root is Config.RootFilePath,
     * or, when the launcher has not set it (the print service started on its own), the same root
     * taken from the context. null when the file is missing or unreadable.
     */
    public static String readStringFromFile2(Context context, String dir, String name) {
        String root = Config.RootFilePath != null ? Config.RootFilePath : context.getExternalFilesDir(null).getParent();
        try {
            return readFromSDString(root + "/melvivia" + dir + "/" + name);
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /** The text of every page of the PDF file, in order; an empty string when it cannot be read. */
    public static String readPdfContent(String path) {
        try (PDDocument document = Loader.loadPDF(new File(path))) {
            return new PDFTextStripper().getText(document);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The full paths of what the folder holds (the saved labels), in name order, which is the order
     * they were saved in (getRandomFileName); empty when the folder does not exist.
     */
    public static ArrayList<String> findLabelFile(String dirPath) {
        ArrayList<String> paths = new ArrayList<>();
        String[] names = new File(dirPath).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                paths.add(dirPath + "/" + name);
            }
        }
        return paths;
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /** Deletes the folder with everything in it. */
    public static void deleteDirWihtFile(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirWihtFile(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Moves everything in the folder from into the folder to (made when missing), keeping the
     * sub-folders, and removes from; a file that cannot be moved stays where it was.
     */
    public static void moveData(File from, File to) {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                moveData(file, target);
            } else if (!file.renameTo(target)) {
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, target);
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                file.delete();
            }
        }
        from.delete();
    }

    /** Writes everything the stream gives into the file (replacing it). */
    public static void copy(InputStream in, File to) throws IOException {
        try (FileOutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** A new name for a label file: the time to the millisecond and three random digits, e.g. 20240501093012345678. */
    public static String getRandomFileName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + (100 + new Random().nextInt(900));
    }
}
