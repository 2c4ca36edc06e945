/*
 * Shows a dialog with a custom layout and a dismiss button, sized to most of the screen. onAttach
 * keeps the Activity. onCreateView inflates the layout and wires up the button. onActivityCreated
 * runs once the dialog window exists and resizes that window from the real display size.
 * getAssetsText reads an asset file into a String through the captured Activity.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.kochinews.smartphone.R;

public class LicenseDialog extends AppCompatDialogFragment {
    private Activity activity;

    public static LicenseDialog newInstance(Bundle bundle) {
        LicenseDialog frament = new LicenseDialog();
        frament.setArguments(bundle);
        return frament;
    }
    /**
     * Reads the asset line by line and appends "\n" after each line. For example, lines "a" and
     * "b" give "a\nb\n", with a trailing newline even if the file has none, and "\r\n" endings
     * become "\n". Any exception, such as a missing asset or a null activity, is swallowed, and
     * the text read so far is returned, which is "" if nothing was read. Errors while closing are
     * swallowed too.
     */
    private String getAssetsText(String assetsPath) {
        InputStream is = null;
        BufferedReader br = null;
        String text_string = "";  //テキストデータの中身が入る
        try {
            is = activity.getAssets().open(assetsPath);  //指定したファイル名を読み込む
            br = new BufferedReader(new InputStreamReader(is)); //読み込んだ文字列データをbrに渡す
            String line = "";
            while ((line = br.readLine()) != null) {  //BufferedReaderから読み込んだ文字列がnullになるまで繰り返す
                text_string = text_string + line + "\n";
            }
        } catch (Exception e) {
        } finally {
            try {
                if (is != null) is.close();
                if (br != null) br.close();
            } catch (Exception e) {
            }
        }
        return text_string;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Point sizePoint = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getRealSize(sizePoint);
        // getRealSize includes the system bars. For example, on a 1080x2400 display the window
        // becomes 1047 wide (1047.6 truncated) and 2040 high.
        params.width = (int) (sizePoint.x * 0.97);
        params.height = (int) (sizePoint.y * 0.85);
        dialog.getWindow().setAttributes(params);
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // The layout is inflated with attachToRoot false, because the DialogFragment itself places
        // the returned view into the dialog.
        View dialog = inflater.inflate(R.layout.license_autorenewable, container, false);
        TextView licenseTitleView = dialog.findViewById(R.id.licenseTitle);
        TextView licenseBodyView = dialog.findViewById(R.id.licenseBody);

        Button okButton = dialog.findViewById(R.id.dismiss);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through the fragment's dialog, so the fragment's normal dismissal
                // handling runs.
                getDialog().dismiss();
            }
        });
        return dialog;
    }
}
