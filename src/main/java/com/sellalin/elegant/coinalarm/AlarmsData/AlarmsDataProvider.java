/*
 * Stores each AlarmModel as a JSON file in an "alarms" folder under the app's files directory, and
 * keeps a static in-memory list of the loaded models. The folder path is static but is set only by
 * the constructor, so one instance must be created before any static method touches files.
 * readAlarmsFiles rebuilds allAlarmsList from disk; getAlarmModel, getUniqueId and
 * getIsHaveActiveAlarms then work on that list rather than on the files.
 */
package com.sellalin.elegant.coinalarm.AlarmsData;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmsDataProvider {
    private static final String TAG = "AlarmsDataProvider";
    Context cntx;
    static String alarms_files_path;
    /**
     * One list shared by all callers; readAlarmsFiles refills this same object in place, so
     * references returned by getAllAlarmsList see later reloads.
     */
    public static List<AlarmModel> allAlarmsList = new ArrayList<AlarmModel>();

    public AlarmsDataProvider(Context cntx_) {
        cntx = cntx_;
        alarms_files_path = cntx.getApplicationContext().getFilesDir() + "/alarms";
    }

    public static boolean saveAlarmData(AlarmModel alarmModel) {
        boolean isSuccess = false;

        JSONObject alarm = alarmModel.getJSONObject();
        String fileName = alarmModel.getFilename();

        // mkdir creates only the last folder level, which is enough because the app's files
        // directory sits directly above it.
        File folder = new File(alarms_files_path);
        if (!folder.exists()) {
            folder.mkdir();
        }

        File file = new File(alarms_files_path, fileName);
        FileOutputStream out;
        try {
            // Overwrites any existing file with the same name, so saving again replaces the alarm.
            // The bytes use the platform default charset, and any exception makes the method
            // return false.
            out = new FileOutputStream(file);
            String data = alarm.toString();
            out.write(data.getBytes());
            out.close();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    public static void checkFilesInDir(String dirName) {
        File[] files = new File(dirName).listFiles();
        if (files == null || files.length == 0) {

        } else {
            for (int i = 0; i < files.length; i++) {
                String currentFileName = files[i].getName();
            }
        }
    }

    public void readAlarmsFiles() {
        File[] files = new File(alarms_files_path).listFiles();

        if (allAlarmsList.size() > 0) {
            allAlarmsList.clear();
        }

        // Active alarms are collected separately and placed in front at the end. Each insert at
        // index 0 reverses the listFiles order within its group: files A (active), B (inactive)
        // and C (active) give [C, A, B].
        List<AlarmModel> activeAlarmsList = new ArrayList<AlarmModel>();

        if (files == null || files.length == 0) {
        } else {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                // Only names containing ".json" are loaded, and files that fail to read or parse
                // are skipped.
                if (fileName.contains(".json")) {
                    JSONObject jOb = readAlarmFile(fileName);

                    if (jOb != null) {
                        AlarmModel alarmModel = new AlarmModel(jOb);

                        if (alarmModel.getIsActive())
                            activeAlarmsList.add(0, alarmModel);
                        else
                            allAlarmsList.add(0, alarmModel); // add to the list
                    }
                }
            }

            allAlarmsList.addAll(0, activeAlarmsList);
        }
    }

    /**
     * Returns null when the file is missing, unreadable or not valid JSON; the lines are joined
     * back together with newlines.
     */
    private JSONObject readAlarmFile(String fileName) {
        File alarmFile = new File(alarms_files_path, fileName);
        StringBuilder fileContent = new StringBuilder();

        if (alarmFile.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(alarmFile));
                String line;
                while ((line = br.readLine()) != null) {
                    fileContent.append(line);
                    fileContent.append('\n');
                }
                br.close();
	
	            try {
		            return new JSONObject(fileContent.toString());
	            } catch (JSONException e) {
		            e.printStackTrace();
	            }
            }
            catch (IOException e) {
                //You'll need to add proper error handling here
            } 
        }
	
	    return null;
    }

    public static boolean deleteAlarmFile(AlarmModel alarmModel) {
        if (alarmModel != null) {
            String fileName = alarmModel.getFilename();
            // Returns whatever File.delete reports; a null model counts as success.
            return new File(alarms_files_path, fileName).delete();
        }

        return true;
    }

    public static void clearAllAlarmsFiles() {
        File[] files = new File(alarms_files_path).listFiles();
        // The list is cleared even when the folder does not exist, and every entry in the folder
        // is deleted, not only .json files.
        allAlarmsList.clear();

        if (files == null) {
        } else {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    public static List<AlarmModel> getAllAlarmsList() {
        return allAlarmsList;
    }

    public static AlarmModel getAlarmModel(int pos) {
        if (pos >= 0 && allAlarmsList.size() > pos) {
            return allAlarmsList.get(pos);
        }

        return null;
    }

    public static int getCountAlarms() {
        File folder = new File(alarms_files_path);
        int cc = 0;
        if (folder.exists()) {
            // Counts every entry in the folder, so the result can differ from allAlarmsList.size()
            // when loading skipped a file.
            cc =  folder.listFiles().length;
        }

        return cc;
    }

    public static int getUniqueId() {
        // Returns one more than the largest id in the list, or 0 when the list is empty: ids 0 and
        // 3 give 4. It reads only the in-memory list, so readAlarmsFiles must run first.
        int id = -1;
        if (allAlarmsList.size() > 0) {
            for (AlarmModel ai : allAlarmsList) {
                if (ai.getId() > id)
                    id = ai.getId();
            }
        }

        return ++id;
    }

    public static boolean getIsHaveActiveAlarms() {
        for (AlarmModel ai : allAlarmsList) {
            if (ai.getIsActive())
                return true;
        }

        return false;
    }
}
