package com.melvivia.printer.views.LabelPrint;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;

import java.io.File;

public class TestActivity extends AppCompatActivity {
    Context context=this;
   Button test;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        test=findViewById(R.id.test);
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination is the "melvivia" folder next to this app's external files
                // directory, which is under the app-specific external storage area.
                File newFile= new File(context.getExternalFilesDir(null).getParent()+"/melvivia");
                // The source is the "melvivia" folder at the root of shared external storage.
                // moveData copies its content from there to newFile.
                File oldFile =new File(Environment.getExternalStorageDirectory()+"/melvivia");
                ReadWriteFile.moveData(oldFile,newFile);
            }
        });
    }
}
