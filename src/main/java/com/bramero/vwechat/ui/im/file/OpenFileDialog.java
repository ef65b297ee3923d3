/*
 * Browses storage from the external storage root in a list view inside an AlertDialog.
 * createDialog fills the list once, then its click listener either refills it for a tapped folder,
 * the parent row included, or passes the tapped file to the callback and closes. fill turns the
 * entries from list into adapter rows keyed "file", "name" and "img", while list picks the entries
 * and their order, filtering files by extension.
 */
package com.bramero.vwechat.ui.im.file;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A dialog that browses the phone's storage: folders first ("..", the parent, on top), then the
 * files whose extension is in the ";"-separated suffix list, each with the icon the images map
 * gives its extension ("" for any other). Picking a file hands its path to the callback.
 */
public class OpenFileDialog {

    /**
     * The dialog is created but not shown. The cancel button has no listener, so it only closes
     * the dialog and the callback never runs.
     */
    public static Dialog createDialog(final Context context, String title, final CallbackBundle callback,
                                      final String suffixes, final Map<String, Integer> images) {
        final ListView listView = new ListView(context);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(listView)
                .setNegativeButton("取消", null).create();
        final File[] current = {Environment.getExternalStorageDirectory()};
        fill(listView, current[0], suffixes, images);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is a row map built by fill, and its "file" entry is the entry behind
                // the tapped line.
                File f = (File) ((Map<?, ?>) parent.getItemAtPosition(position)).get("file");
                // The ".." row is the parent folder, so it takes this branch and moves one level
                // up.
                if (f.isDirectory()) {
                    current[0] = f;
                    fill(listView, f, suffixes, images);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", f.getAbsolutePath());
                    bundle.putString("name", f.getName());
                    callback.callback(bundle);
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    private static void fill(ListView listView, File dir, String suffixes, Map<String, Integer> images) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (File f : list(dir, suffixes)) {
            Map<String, Object> row = new HashMap<>();
            row.put("file", f);
            row.put("name", f.equals(dir.getParentFile()) ? ".." : f.getName());
            // Folders look up the "" key, and files look up their lower-case extension with the
            // dot; a file whose extension has no icon falls back to the "" icon.
            Integer icon = images.get(f.isDirectory() ? "" : extension(f.getName()));
            row.put("img", icon == null ? images.get("") : icon);
            rows.add(row);
        }
        // activity_list_item supplies the icon and text1 views that the "img" and "name" keys
        // fill.
        listView.setAdapter(new SimpleAdapter(listView.getContext(), rows, android.R.layout.activity_list_item,
                new String[]{"img", "name"}, new int[]{android.R.id.icon, android.R.id.text1}));
    }

    /** The parent (unless at the root), the folders, then the files with a listed extension, by name. */
    static List<File> list(File dir, String suffixes) {
        // Suffixes are compared in lower case and need the dot, because extension keeps it:
        // ".jpg;.png" lists "a.JPG", but "jpg;png" lists nothing.
        List<String> wanted = Arrays.asList(suffixes.toLowerCase(Locale.ROOT).split(";"));
        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // listFiles gives null when dir can't be read; then only the parent row comes back.
        File[] all = dir.listFiles();
        if (all != null) {
            // Sorting before splitting the entries keeps each group in path order.
            Arrays.sort(all);
            for (File f : all) {
                if (f.isDirectory()) {
                    folders.add(f);
                } else if (wanted.contains(extension(f.getName()))) {
                    files.add(f);
                }
            }
        }
        List<File> out = new ArrayList<>();
        // The file system root has no parent, so it gets no ".." row.
        if (dir.getParentFile() != null) {
            out.add(dir.getParentFile());
        }
        out.addAll(folders);
        out.addAll(files);
        return out;
    }

    private static String extension(String name) {
        // Only the last dot counts: "a.tar.gz" gives ".gz", "README" gives "", and ".nomedia"
        // gives the whole name.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.ROOT);
    }
}
