package melmeto.com.antitheft;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the pictures taken at the lock screen after a wrong PIN, newest first, each with the date
 * and time it was taken.
 */
public class ThiefLogPicsActivity extends AppCompatActivity {

    /**
     * The one folder where PasswordLockScreen saves the pictures and this screen reads them.
     */
    public static File picturesFolder(Context context) {
        // Kept in the app's internal files directory.
        return new File(context.getFilesDir(), "thief_pics");
    }

    /**
     * The file is named by the current millisecond, so names sort by time. A second picture in the
     * same millisecond takes the same name.
     */
    public static void savePicture(Context context, byte[] jpeg) {
        File folder = picturesFolder(context);
        // The result is ignored. It is false when the folder already exists.
        folder.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(folder, System.currentTimeMillis() + ".jpg"));
            out.write(jpeg);
            out.close();
        } catch (IOException e) {
            // On a write error the picture is not kept, and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thief_log_pics);

        File[] pictures = picturesFolder(this).listFiles();
        // listFiles gives null when the folder does not exist yet because no picture has been
        // saved. That shows as an empty list.
        if (pictures == null) pictures = new File[0];
        // Newest first
        Arrays.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Compares the longs directly rather than subtracting them, so a large gap cannot
                // overflow an int.
                return b.lastModified() < a.lastModified() ? -1 : b.lastModified() == a.lastModified() ? 0 : 1;
            }
        });

        ListView listView = findViewById(R.id.pics_list);
        // Shown in place of the list when there are no pictures.
        listView.setEmptyView(findViewById(R.id.no_pics_tv));
        listView.setAdapter(new ArrayAdapter<File>(this, R.layout.item_thief_pic, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_thief_pic, parent, false);
                File picture = getItem(position);
                ((ImageView) view.findViewById(R.id.thief_pic_iv))
                        .setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
                ((TextView) view.findViewById(R.id.thief_date_tv)).setText(
                        DateFormat.format("yyyy-MM-dd HH:mm:ss", picture.lastModified()));
                return view;
            }
        });
    }
}
