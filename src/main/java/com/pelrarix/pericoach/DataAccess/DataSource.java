/*
 * Connects the JavaScript side of a Cordova app to a local database. The execute method matches
 * the action name against a fixed chain of names and reads positional arguments from the JSONArray
 * into entity objects or primitives. It passes them to a newly created DBHelper and answers with a
 * Gson-serialised result, a hand-built JSON-like string, or the text OK. Survey definitions are
 * not written straight through: three save actions buffer them in static lists, and PersistSurveys
 * later hands all three lists to the database in one call. The exercise program and level lists
 * each gain a free-mode entry built from string resources before they are returned.
 */
package com.pelrarix.pericoach.DataAccess;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.pelrarix.pericoach.DataAccess.Entities.BladderDiary;
import com.pelrarix.pericoach.DataAccess.Entities.BladderDiaryReport;
import com.pelrarix.pericoach.DataAccess.Entities.ChartItem;
import com.pelrarix.pericoach.DataAccess.Entities.Configuration;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgram;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgramLevel;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseSession;
import com.pelrarix.pericoach.DataAccess.Entities.FluidIntake;
import com.pelrarix.pericoach.DataAccess.Entities.FluidIntakeReport;
import com.pelrarix.pericoach.DataAccess.Entities.Leaks;
import com.pelrarix.pericoach.DataAccess.Entities.MilestoneMeasurementSummaryLocal;
import com.pelrarix.pericoach.DataAccess.Entities.NotificationSettings;
import com.pelrarix.pericoach.DataAccess.Entities.Pads;
import com.pelrarix.pericoach.DataAccess.Entities.PadsReport;
import com.pelrarix.pericoach.DataAccess.Entities.ProfileQuestion;
import com.pelrarix.pericoach.DataAccess.Entities.ProfileQuestionResponse;
import com.pelrarix.pericoach.DataAccess.Entities.ReportData;
import com.pelrarix.pericoach.DataAccess.Entities.SessionResult;
import com.pelrarix.pericoach.DataAccess.Entities.SessionSummary;
import com.pelrarix.pericoach.DataAccess.Entities.Survey;
import com.pelrarix.pericoach.DataAccess.Entities.SurveyAnswer;
import com.pelrarix.pericoach.DataAccess.Entities.SurveyQuestion;
import com.pelrarix.pericoach.DataAccess.Entities.SurveyResponse;
import com.pelrarix.pericoach.DataAccess.Entities.TwelveWeekProgramHistory;
import com.pelrarix.pericoach.R;
import com.pelrarix.pericoach.generic.Device;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin whose only fields are static. The helper methods reach the Android activity
 * through the inherited cordova field and reach string resources through the inherited webView
 * field.
 */
public class DataSource extends CordovaPlugin {


    /**
     * Log tag used when the report, survey and chart branches dump their JSON payload at info
     * level. The entry log in execute uses a separate literal tag.
     */
    private static final String TAG = "DataSource";

    
    /**
     * Static buffers for survey definitions that SaveSurvey, SaveSurveyQuestion and
     * SaveSurveyAnswer add one record at a time. Because they are static, they outlive any single
     * plugin instance and every instance shares them. PersistSurveys passes all three to the
     * database together, so the three save actions must run before it. Nothing in this class
     * removes entries from these lists.
     */
    private static List<Survey> allSurveys = new ArrayList<>();
    private static List<SurveyQuestion> allSurveyQuestions = new ArrayList<>();
    private static List<SurveyAnswer> allSurveyAnswers = new ArrayList<>();

    
    public DataSource() {
        super();
    }

    /**
     * Matches the action name exactly and case-sensitively. Arguments are read by index, so the
     * caller must send them in the order each branch reads them. A missing or mistyped element
     * makes the JSONArray getter throw JSONException, which leaves execute and goes to Cordova.
     * Returning true tells Cordova the action was handled.
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        Log.d("Analytica", "DataSource - execute " + action);

        if (action.equals("GetConfiguration")) {

            // Uses the same configuration lookup as the GetLastExerciseSessionDate branch below.
            // Gson serialises a null configuration as the text null.
            Configuration response = GetConfiguration();
            String jsonResponse = new Gson().toJson(response);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));
            return true;

        } else if (action.equals("SaveNotificationSettings")) {

            // The eleven arguments map onto the settings in order. Index 0 is the enabled flag and
            // 1 the frequency, 2 and 3 are the bladder diary flag and frequency, 4 to 8 are the
            // quiet-hours flag with its from hour, from minute, to hour and to minute, 9 is the
            // twelve-week program flag and 10 the user tips flag.
            NotificationSettings ns = new NotificationSettings();
            ns.setEnabled(data.getBoolean(0));
            ns.setFrequency(data.getInt(1));
            ns.setBladderDiaryEnabled(data.getBoolean(2));
            ns.setBladderDiaryFrequency(data.getInt(3));
            ns.setQuietHours(data.getBoolean(4));
            ns.setQuietFromHour(data.getInt(5));
            ns.setQuietFromMinute(data.getInt(6));
            ns.setQuietToHour(data.getInt(7));
            ns.setQuietToMinute(data.getInt(8));
            ns.setTwelveWeekProgramEnabled(data.getBoolean(9));
            ns.setUserTipsEnabled(data.getBoolean(10));

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveNotificationSettings(ns);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));
            return true;

        } else if (action.equals("SaveSecurityToken")) {

            // Nine positional arguments, indexes 0 to 8. Index 7 is read only when the flag at
            // index 6 is true; otherwise expirationTime stays 0. The caller must still fill
            // position 7 so that index 8, the current time, lines up.
            String accessToken = data.getString(0);
            String applicationId = data.getString(1);
            String expiration = data.getString(2);
            String subject = data.getString(3);
            String issuer = data.getString(4);
            String audience = data.getString(5);
            Boolean tokenDoesNotExpire = data.getBoolean(6);
            long expirationTime = 0;
            if (tokenDoesNotExpire)
                expirationTime = data.getLong(7);
            long now = data.getLong(8);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveSecurityToken(accessToken, applicationId, expiration, subject, issuer, audience,
                    tokenDoesNotExpire, expirationTime, now);

            return true;


        } else if (action.equals("SaveScoreMode")) {

            // The score mode arrives as a string and is parsed here. A value such as "2" becomes
            // 2, while a non-numeric string throws NumberFormatException instead of JSONException.
            int scoreMode = Integer.parseInt(data.getString(0));

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveScoreMode(scoreMode);

            return true;

        } else if (action.equals("SavePasscode")) {

            String passcode = data.getString(0);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SavePasscode(passcode);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;

        } else if (action.equals("GetExercisePrograms")) {

            // The returned list holds the stored programs with the free-mode program appended
            // last.
            List<ExerciseProgram> exercisePrograms = GetExercisePrograms();
            String jsonResponse = new Gson().toJson(exercisePrograms);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        } else if (action.equals("GetExerciseProgramLevels")) {

            List<ExerciseProgramLevel> exerciseProgramLevels = GetExerciseProgramLevels();
            String jsonResponse = new Gson().toJson(exerciseProgramLevels);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        } else if (action.equals("GetLastExerciseSession")) {
            // Uses the same two flags as the GetLastExerciseSessionAverage branch, so both
            // branches describe the same session.
            ExerciseSession es = GetLastExerciseSession(false, true);
            String jsonResponse = new Gson().toJson(es);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;
        } else if (action.equals("GetLastExerciseSessionDate")) {
            Configuration conf = this.GetConfiguration();
            String jsonResponse = "";
            // With no configuration row the empty string is sent. A stored value is treated by
            // Date as milliseconds since the epoch. It is formatted as two-digit day, two-digit
            // month and four-digit year in the device's default time zone.
            if (conf != null) {
                long lastCreationDate = conf.getLastSessionDate();
                Date lastCreationDateAsDate = new Date(lastCreationDate);

                jsonResponse = new SimpleDateFormat("dd/MM/yyyy").format(lastCreationDateAsDate);
            }

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        } else if (action.equals("GetNewExerciseData")) {

            // Both flags are passed to the helper unchanged; the helper decides which sessions
            // they admit.
            boolean includeSent = data.getBoolean(0);
            boolean includeDeleted = data.getBoolean(1);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            List<ExerciseSession> exerciseSessions = dbHelper.GetNewExerciseData(includeSent, includeDeleted);

            // These defaults stay in place if the package lookup throws. The model string is built
            // after getPackageInfo inside the same try block, so a failed lookup also leaves the
            // model as Unknown.
            String appVersion = "Unknown";
            String deviceModel = "Unknown";
            try {
                PackageInfo pInfo = cordova.getActivity().getPackageManager().getPackageInfo(
                        cordova.getActivity().getPackageName(), 0);
                appVersion = pInfo.versionName;

                // For example, manufacturer "Maker", model "X1" and release "13" give "Maker X1
                // (13)".
                deviceModel = Build.MANUFACTURER + " " + Build.MODEL + " (" +
                        Build.VERSION.RELEASE + ")";
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e("Analytica", "Error trying to retrieve app version", ex);
            }

            // Version and model are computed once per call and written onto every returned
            // session. They therefore describe the install at the time of this call, not the time
            // each session was recorded.
            for (ExerciseSession es : exerciseSessions) {
                es.setAppVersion(appVersion);
                es.setPhoneModel(deviceModel);
            }

            String jsonResponse = new Gson().toJson(exerciseSessions);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        } else if (action.equals("RemoveOldSessionData")) {
            String sessionIdForToday = data.getString(0);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.RemoveOldSessionData(sessionIdForToday);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));
            return true;

        } else if (action.equals("SaveLastSessionDate")) {

            long lastSessionDate = data.getLong(0);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveLastSessionDate(lastSessionDate);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;

        } else if (action.equals("SaveLastBladderDiaryDate")) {

            // The same timestamp is also saved as the last PF strength date, but only when the
            // second argument is true; otherwise that date is left as it was.
            long lastDate = data.getLong(0);
            boolean isPhRequired = data.getBoolean(1);
            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveLastBladderDiaryDate(lastDate);
            if(isPhRequired) {
                dbHelper.SaveLastPfStrengthDate(lastDate);
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));
            return true;


        } else if (action.equals("SaveLastMessageDate")) {

            long lastMessageDate = data.getLong(0);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveLastMessageDate(lastMessageDate);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;

        } else if (action.equals("SaveLastTutorialStep")) {

            String tutorialStep = data.getString(0);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveLastTutorialStep(tutorialStep);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));
            return true;

        } else if (action.equals("GetSessionCountSince")) {

            // The count is sent as a numeric plugin result, not a string, so the JavaScript
            // callback receives a number.
            long since = data.getLong(0);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            int response = dbHelper.GetSessionCountSince(since);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, response));
            return true;

        } else if (action.equals("SaveLastSyncDate")) {
            String sessionIdForToday = data.getString(0);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveLastSyncDate(sessionIdForToday);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));
            return true;

        } else if (action.equals("SaveExerciseProgram")) {

            // Seven positional arguments fill the program. The last-updated value at index 4 is
            // kept as a string, and index 6 holds the clinician name.
            ExerciseProgram ep = new ExerciseProgram();
            ep.setExerciseProgramID(data.getString(0));
            ep.setName(data.getString(1));
            ep.setMode(data.getInt(2));
            ep.setDisplayOrder(data.getInt(3));
            ep.setLastUpdated(data.getString(4));
            ep.setCustom(data.getBoolean(5));
            ep.setClinicianName(data.getString(6));

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveExerciseProgram(ep);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;

        } else if (action.equals("SaveExerciseProgramLevel")) {

            // Rank at index 3 and timing data at index 4 are both read as strings. Index 1 links
            // the level to its program.
            ExerciseProgramLevel epl = new ExerciseProgramLevel();
            epl.setExerciseProgramLevelID(data.getString(0));
            epl.setExerciseProgramID(data.getString(1));
            epl.setName(data.getString(2));
            epl.setRank(data.getString(3));
            epl.setTimingData(data.getString(4));
            epl.setRandom(data.getBoolean(5));
            epl.setDescription(data.getString(6));

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveExerciseProgramLevel(epl);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;


        } else if (action.equals("DeleteExerciseProgram")) {

            // Only the program id is sent; what else is removed along with the program is up to
            // the helper.
            String exerciseProgramID = data.getString(0);
            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.DeleteExerciseProgram(exerciseProgramID);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));
            return true;

        } else if (action.equals("SaveExerciseTotals")) {

            // The level id is passed here exactly as received, whereas the GetExerciseTotals
            // branch lowercases the id before its lookup.
            DBHelper db = new DBHelper(cordova.getActivity());

            String exerciseProgramLevelID = data.getString(0);
            double totalScore = data.getDouble(1);
            int count = data.getInt(2);

            db.SaveExerciseTotals(exerciseProgramLevelID, totalScore, count);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;
        } else if (action.equals("GetLastExerciseSessionAverage")) {


            // When there is no session, the empty string is sent and nothing below runs.
            ExerciseSession es = GetLastExerciseSession(false, true);

            if (es == null) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));
                return true;
            }

            // Negative ratings are left out of the sum but still count in the divisor. For
            // example, ratings 0.8, -1 and 0.6 sum to 1.4, divided by 3 gives about 0.4667, and
            // times 100 gives about 46.67.
            float effectivenessValue = 0f;

            for(SessionSummary summary: es.getSessionSummaryList()){
                if (summary.getEffRating() >= 0){
                    effectivenessValue += summary.getEffRating();
                }
            }

            // This is float division, so an empty summary list gives 0/0, which is NaN.
            effectivenessValue /= es.getSessionSummaryList().size();
            effectivenessValue *= 100;


            // Effectiveness and technique rating are only reported for v3 devices
            boolean isv3DeviceMode = Device.isV3Device(Integer.valueOf(es.getDeviceFirmware()), es.getDeviceModel());

            // This placeholder is replaced only for v3 sessions. For other sessions the field is
            // written as null below, so the placeholder is never sent.
            Pair<Boolean, Double> techniqueRating = new Pair<>(false, null);
            if (isv3DeviceMode) {
                techniqueRating = GetAverageTechniqueRating();
            }

            // Built by string concatenation with single-quoted keys and ID values, unlike the Gson
            // output of the other branches. For non-v3 sessions the last two fields are the
            // literal text null. For v3 sessions the technique rating appears through the Pair's
            // own string form.
            String jsonResponse = "{ 'ExerciseSessionID':'" + es.getExerciseSessionID() +
                    "' , 'ExerciseProgramLevelID': '" + es.getExerciseProgramLevelID() +
                    "' , 'PerformanceAverage': " + es.getPerformanceAverage() +
                    " , 'FailedRelaxes': " + es.getFailedRelaxes() +
                    " , 'SensorFailedGreaterThan100': " + es.getSensorFailedGreaterThan100() +
                    " , 'SensorFailedLessThan100': " + es.getSensorFailedLessThan100() +
                    " , 'SensorActive0': " + es.getSensorActive0() +
                    " , 'SensorActive1': " + es.getSensorActive1() +
                    " , 'SensorActive2': " + es.getSensorActive2() +
                    " , 'EffectivenessAverage': " + (isv3DeviceMode ? effectivenessValue : null) +
                    " , 'AverageTechniqueRating': " + (isv3DeviceMode ? techniqueRating : null) + " }";

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        } else if (action.equals("GetExerciseTotals")) {

            String exerciseProgramLevelID = data.getString(0);

            DBHelper db = new DBHelper(cordova.getActivity());

            // The id is lowercased before the lookup. If no level is found the empty string is
            // sent; otherwise a two-field object with TotalScore and ExerciseCount is sent.
            ExerciseProgramLevel el = db.GetExerciseProgramLevel(exerciseProgramLevelID.toLowerCase());

            String jsonResponse = "";

            if (el != null) {
                jsonResponse = "{'TotalScore': " + el.getTotalScore() +
                        " , 'ExerciseCount': " + el.getExerciseCount() + "}";
            }

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        }
        else if (action.equals("GetLastTwoExerciseSessions")) {


            // Answers with the same helper call and the same payload as the
            // getLastTwoSessionsSummaries branch below, so either action name gives the same
            // result.
            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            List<ChartItem> chartItems = dbHelper.getLastTwoSessionsSummaries();

            String jsonResponse = new Gson().toJson(chartItems);
            Log.i(TAG, jsonResponse);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        }
        else if (action.equals("getLastTwoSessionsSummaries")) {


            // Second action name for the chart summaries; its behaviour matches the
            // GetLastTwoExerciseSessions branch above.
            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            List<ChartItem> chartItems = dbHelper.getLastTwoSessionsSummaries();

            String jsonResponse = new Gson().toJson(chartItems);
            Log.i(TAG, jsonResponse);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        }
        else if (action.equals("GetBladderDiaryData")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            List<BladderDiary> bladderDiary = dbHelper.GetBladderDiaryData();

            String jsonResponse = new Gson().toJson(bladderDiary);
            Log.i(TAG, jsonResponse);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        }
        else if (action.equals("GetAllReports")) {

            // Gathers every report into one ReportData object and serialises it as a single
            // object.
            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            ReportData reportData = dbHelper.GetAllReports();

            String jsonResponse = new Gson().toJson(reportData);
            Log.i(TAG, jsonResponse);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        }
        else if (action.equals("DeleteBladderDiaryData")) {
            
            // Takes no arguments and clears the bladder diary data through the helper.
            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.DeleteBladderDiaryData();

            return true;

        }
        else if (action.equals("GetBladderDiaryReport")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            List<BladderDiaryReport> bladderDiaryReport = dbHelper.GetBladderDiaryReport();

            String jsonResponse = new Gson().toJson(bladderDiaryReport);
            Log.i(TAG, jsonResponse);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        }
        else if (action.equals("GetFluidIntakeReport")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            List<FluidIntakeReport> fluidIntakeReport = dbHelper.GetFluidIntakeReport();

            String jsonResponse = new Gson().toJson(fluidIntakeReport);
            Log.i(TAG, jsonResponse);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        }
        else if (action.equals("GetPadsReport")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            List<PadsReport> padsReport = dbHelper.GetPadsReport();

            String jsonResponse = new Gson().toJson(padsReport);
            Log.i(TAG, jsonResponse);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        }
        else if (action.equals("SaveBladderDiaryData")) {

            // Each call generates a new random ID, so two calls with identical arguments still
            // produce distinct diary IDs.
            String bladderDiaryID = UUID.randomUUID().toString();
            int voids = data.getInt(0);
            int leaks = data.getInt(1);
            int pfStrengthID = data.getInt(2);
            int menstruating = data.getInt(3);
            String patientID = data.getString(4);
            long dateTime = data.getLong(5);
            // The caller sends milliseconds and this stores whole seconds by integer division; for
            // example, 5999 ms becomes 5.
            long timeStamp = dateTime/1000;
            // Level of activity is the only string among the numeric diary fields, at index 6.
            // Other sessions comes after it at index 7.
            String levelOfActivity = data.getString(6);
            int otherSessions = data.getInt(7);

            BladderDiary bladderDiary = new BladderDiary();

            bladderDiary.setBladderDiaryID(bladderDiaryID);
            bladderDiary.setVoids(voids);
            bladderDiary.setLeaks(leaks);
            bladderDiary.setPfStrengthID(pfStrengthID);
            bladderDiary.setMenstruating(menstruating);
            bladderDiary.setPatientID(patientID);
            bladderDiary.setTimeStamp(timeStamp);
            bladderDiary.setOtherSessions(otherSessions);
            bladderDiary.setLevelOfActivity(levelOfActivity);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveBladderDiary(bladderDiary);


            return true;

        }
        else if (action.equals("SaveLeaksData")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            // The leak attaches to the most recently saved diary ID, so the diary entry must be
            // saved first. The timestamp comes from the device clock in seconds, not from the
            // caller.
            String bladderDiaryID = dbHelper.GetLastBladderDiaryID();
            long timeStamp = System.currentTimeMillis()/1000;
            // The values arrive as strings that may be wrapped in brackets. For example, "[4]"
            // becomes "4" and then 4. Any other non-numeric text throws NumberFormatException.
            int leakID = Integer.parseInt(data.getString(0).replace("[", "").replace("]", ""));
            int leakValue = Integer.parseInt(data.getString(1).replace("[", "").replace("]", ""));
            String patientID = data.getString(2);

            Leaks leaks = new Leaks();

            leaks.setBladderDiaryID(bladderDiaryID);
            leaks.setLeakID(leakID);
            leaks.setLeakValue(leakValue);
            leaks.setTimeStamp(timeStamp);
            leaks.setPatientID(patientID);

            dbHelper.SaveLeaks(leaks);


            return true;

        }
        else if (action.equals("SaveFluidIntakeData")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            // As with leaks, the fluid entry joins the most recent diary ID and is stamped with
            // the current device time in seconds.
            String bladderDiaryID = dbHelper.GetLastBladderDiaryID();
            long timeStamp = System.currentTimeMillis()/1000;
            // The same bracket stripping as for leaks, so "[250]" becomes 250.
            int fluidID = Integer.parseInt(data.getString(0).replace("[", "").replace("]", ""));
            int fluidValue = Integer.parseInt(data.getString(1).replace("[", "").replace("]", ""));
            String patientID = data.getString(2);

            FluidIntake fluidIntake = new FluidIntake();

            fluidIntake.setBladderDiaryID(bladderDiaryID);
            fluidIntake.setFluidID(fluidID);
            fluidIntake.setFluidValue(fluidValue);
            fluidIntake.setPatientID(patientID);
            fluidIntake.setTimeStamp(timeStamp);

            dbHelper.SaveFluidIntake(fluidIntake);


            return true;

        }
        else if (action.equals("SavePadsData")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
              // Pads follow the same pattern: the last diary ID, the current time in seconds, and
              // bracket-stripped integer values.
              String bladderDiaryID = dbHelper.GetLastBladderDiaryID();
            long timeStamp = System.currentTimeMillis()/1000;
            int padID = Integer.parseInt(data.getString(0).replace("[", "").replace("]", ""));
            int padValue = Integer.parseInt(data.getString(1).replace("[", "").replace("]", ""));
            String patientID = data.getString(2);


            Pads pads = new Pads();

            pads.setBladderDiaryID(bladderDiaryID);
            pads.setPadID(padID);
            pads.setPadValue(padValue);
            pads.setPatientID(patientID);
            pads.setTimeStamp(timeStamp);

            dbHelper.SavePads(pads);


            return true;

        }
        else if (action.equals("SaveBladderDiaryReport")) {

            // The date is kept as the string the caller sent, unlike the numeric seconds stored
            // for a diary entry.
            String date = data.getString(0);
            int voids = data.getInt(1);
            int leaks = data.getInt(2);

            BladderDiaryReport bladderDiaryReport = new BladderDiaryReport();

            bladderDiaryReport.setVoids(voids);
            bladderDiaryReport.setLeaks(leaks);
            bladderDiaryReport.setTimeStamp(date);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveBladderDiaryReport(bladderDiaryReport);

            return true;

        }
        else if (action.equals("SaveFluidIntakeReport")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());

            FluidIntakeReport fluidIntakeReport = new FluidIntakeReport();

            // Index 0 is the date string; indexes 1 to 7 are the counts for water, coffee,
            // alcohol, soft drink, sports drink, juice and others, in that order.
            String date = data.getString(0);
            int water = data.getInt(1);
            int coffee = data.getInt(2);
            int alcohol = data.getInt(3);
            int softDrink = data.getInt(4);
            int sportsDrink = data.getInt(5);
            int juice = data.getInt(6);
            int others = data.getInt(7);

            fluidIntakeReport.setTimeStamp(date);
            fluidIntakeReport.setWater(water);
            fluidIntakeReport.setCoffee(coffee);
            fluidIntakeReport.setAlcohol(alcohol);
            fluidIntakeReport.setSoftDrink(softDrink);
            fluidIntakeReport.setSportsDrink(sportsDrink);
            fluidIntakeReport.setJuice(juice);
            fluidIntakeReport.setOthers(others);

            dbHelper.SaveFluidIntakeReport(fluidIntakeReport);

            return true;

        }
        else if (action.equals("SavePadsReport")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());

            PadsReport padsReport = new PadsReport();

            // Index 0 is the date string; indexes 1 to 7 are the counts for liner, ultra thin,
            // normal, plus, super, maxi and overnight, in that order.
            String date = data.getString(0);
            int liner = data.getInt(1);
            int ultraThin = data.getInt(2);
            int normal = data.getInt(3);
            int plus = data.getInt(4);
            int superPads = data.getInt(5);
            int maxi = data.getInt(6);
            int overNight = data.getInt(7);

            padsReport.setTimeStamp(date);
            padsReport.setLiner(liner);
            padsReport.setUltraThin(ultraThin);
            padsReport.setNormal(normal);
            padsReport.setPlus(plus);
            padsReport.setSuper(superPads);
            padsReport.setMaxi(maxi);
            padsReport.setOverNight(overNight);

            dbHelper.SavePadsReport(padsReport);

            return true;

        }
        else if (action.equals("GetFluidIntakeLocal")) {

            // Reads the stored fluid intake entries through the local helper and logs the payload
            // before sending it.
            List<FluidIntake> fluidIntake = GetFluidIntakeLocal();
            String jsonResponse = new Gson().toJson(fluidIntake);
            Log.i(TAG, jsonResponse);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));


            return true;

        }
        else if (action.equals("GetPadsLocal")) {

            List<Pads> pads = GetPadsLocal();
            String jsonResponse = new Gson().toJson(pads);
            Log.i(TAG, jsonResponse);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));


            return true;

        }
        else if (action.equals("ClearSurveys")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            // Clears only the stored surveys through the helper. The static survey buffers are not
            // touched here.
            dbHelper.ClearSurveys();

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;

        }
        else if (action.equals("GetSurveys")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            // Surveys read from the database are serialised with Gson.
            List<Survey> surveys = dbHelper.GetSurveys();

            String jsonResponse = new Gson().toJson(surveys);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        }
        else if (action.equals("GetLocalSurveys")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            // The helper already returns a string, so it is sent as is without Gson.
            String localSurveys = GetSurveysLocal();

            Log.i(TAG, localSurveys);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, localSurveys));

            return true;

        }
        else if (action.equals("GetSurvey")) {

            String surveyID = data.getString(0);


            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            // A survey ID that matches nothing is serialised by Gson as the text null.
            Survey survey = dbHelper.GetSurvey(surveyID);

            String jsonResponse = new Gson().toJson(survey);
            Log.i(TAG, jsonResponse);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        }
        else if (action.equals("GetSurveyResponses")) {


            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            List<SurveyResponse> surveyResponses = dbHelper.GetSurveyResponses();

            String jsonResponse = new Gson().toJson(surveyResponses);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        }
        else if (action.equals("DeleteSurveyResponses")) {


            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            // Takes no arguments and removes all stored survey responses through the helper.
            dbHelper.DeleteSurveyResponses();

            return true;

        }
        else if (action.equals("SaveReminderDate")) {

            // The reminder time and the reminder type are passed to the helper unchanged.
            long nextReminder = data.getLong(0);
            int reminderType = data.getInt(1);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveReminderDate(nextReminder, reminderType);

            return true;

        }

        else if (action.equals("PersistSurveys")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            // Passes all three static buffers to the helper at once. The buffers keep their
            // contents afterwards, because this branch does not clear them.
            dbHelper.PersistSurveys(allSurveys, allSurveyQuestions, allSurveyAnswers);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;

        } else if (action.equals("SaveSurvey")) {

            // Buffered in memory only; nothing reaches the database until PersistSurveys runs.
            // SaveSurvey drops a record whose ID is null.
            Survey s = new Survey();
            s.setSurveyId(data.getString(0));
            s.setTitle(data.getString(1));
            s.setDescription(data.getString(2));
            s.setActive(data.getBoolean(3));

            SaveSurvey(s);
            return true;

        }

        else if (action.equals("SaveSurveyQuestion")) {

            // Indexes 5 and 6 hold the trigger question and trigger answer IDs. The question is
            // buffered like the survey above.
            SurveyQuestion sq = new SurveyQuestion();
            sq.setSurveyQuestionId(data.getString(0));
            sq.setSurveyId(data.getString(1));
            sq.setQuestionText(data.getString(2));
            sq.setAnswerType(data.getInt(3));
            sq.setDisplayOrder(data.getInt(4));
            sq.setTriggerQuestionId(data.getString(5));
            sq.setTriggerAnswerId(data.getString(6));

            SaveSurveyQuestion(sq);

            return true;

        }

        else if (action.equals("SaveSurveyAnswer")) {

            // Buffered with its survey and question IDs, so answers can be linked to their
            // question when persisted.
            SurveyAnswer sa = new SurveyAnswer();
            sa.setSurveyAnswerId(data.getString(0));
            sa.setSurveyId(data.getString(1));
            sa.setSurveyQuestionId(data.getString(2));
            sa.setAnswerText(data.getString(3));

            SaveSurveyAnswer(sa);

            return true;

        }

        else if (action.equals("UpdateTwelveWeekProgramSurveyCount")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.UpdateTwelveWeekProgramSurveyCount();

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));

            return true;

        }
        else if (action.equals("UpdateTwelveWeekProgramActiveWeek")) {

            // The flag and the week start time are passed to the helper unchanged.
            boolean isNewWeek = data.getBoolean(0);
            long weekStart = data.getLong(1);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.UpdateTwelveWeekProgramActiveWeek(isNewWeek,weekStart);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));

            return true;

        }

        else if (action.equals("SaveSurveyResponse")) {

            // Survey responses, unlike survey definitions, are written straight to the database.
            SurveyResponse sr = new SurveyResponse();
            sr.setSurveyResponseId(data.getString(0));
            sr.setPatientId(data.getString(1));
            sr.setSurveyId(data.getString(2));
            sr.setSurveyQuestionId(data.getString(3));
            sr.setSurveyAnswerId(data.getString(4));
            sr.setSurveyAnswerText(data.getString(5));

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveSurveyResponse(sr);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;

        }

        else if (action.equals("GetTwelveWeekProgramHistory")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            // The history object is serialised whole, as one JSON object.
            TwelveWeekProgramHistory history = dbHelper.GetTwelveWeekProgramHistory();

            String jsonResponse = new Gson().toJson(history);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        }

        else if (action.equals("ClearTwelveWeekProgramWeeklyStats")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            // The weekly, fortnightly and monthly clear actions each take no arguments and answer
            // with an empty string.
            dbHelper.ClearTwelveWeekProgramWeeklyStats();

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));

            return true;

        }

        else if (action.equals("ClearTwelveWeekProgramFortnightlyStats")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.ClearTwelveWeekProgramFortnightlyStats();

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));

            return true;

        }

        else if (action.equals("ClearTwelveWeekProgramMonthlyStats")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.ClearTwelveWeekProgramMonthlyStats();

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));

            return true;

        }

        else if (action.equals("SetTwelveWeekProgramComplete")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            // Takes no arguments; the helper records that the twelve-week program is complete.
            dbHelper.SetTwelveWeekProgramComplete();

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));

            return true;

        }

        else if (action.equals("SetTwelveWeekProgramSummaryShown")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            // Takes no arguments; the helper records that the program summary has been shown.
            dbHelper.SetTwelveWeekProgramSummaryShown();

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));

            return true;

        } else if (action.equals("GetAllMilestoneMeasurementSummaryLocally")) {

            // Reads the milestone summaries through the local helper and returns them as a
            // Gson-serialised list.
            List<MilestoneMeasurementSummaryLocal> response = GetAllMilestoneMeasurementSummaryLocally();
            String jsonResponse = new Gson().toJson(response);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;
        }
        
        else if (action.equals("GetSessionResultByProgramLevelId")) {

            // The level ID is passed as received, without the lowercasing used by
            // GetExerciseTotals.
            String exerciseProgramLevelId = data.getString(0);

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            SessionResult response = dbHelper.GetSessionResultByProgramLevelId(exerciseProgramLevelId);

            String jsonResponse = new Gson().toJson(response);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        } else if (action.equals("SaveSessionResult")) {

            SessionResult sr = new SessionResult();
            // Program ID, level ID and passing session count, in that order.
            sr.setExerciseProgramID(data.getString(0));
            sr.setExerciseProgramLevelID(data.getString(1));
            sr.setPassingSessionCount(data.getInt(2));

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveSessionResult(sr);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;

        } else if (action.equals("SaveProfileQuestions")) {

            // Element 0 is itself a JSON array in string form. Gson parses it into an array, and
            // Arrays.asList wraps that array in a fixed-size list.
            List<ProfileQuestion> profileQuestions = Arrays.asList(new Gson().fromJson(data.getString(0), ProfileQuestion[].class));
            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveProfileQuestions(profileQuestions);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;

        } else if (action.equals("SaveProfileQuestionResponses")) {

            // Parsed the same way as the profile questions: a JSON array string at index 0 becomes
            // a fixed-size list.
            List<ProfileQuestionResponse> profileQuestionResponses =
                    Arrays.asList(
                            new Gson().fromJson(data.getString(0), ProfileQuestionResponse[].class));

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.SaveProfileQuestionResponses(profileQuestionResponses);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;

        } else if (action.equals("GetProfileQuestions")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            List<ProfileQuestion> profileQuestions = dbHelper.GetProfileQuestions();
            String jsonResponse = new Gson().toJson(profileQuestions);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;

        } else if (action.equals("GetProfileQuestionResponses")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            List<ProfileQuestionResponse> profileQuestionResponses = dbHelper.GetProfileQuestionResponses();
            String jsonResponse = new Gson().toJson(profileQuestionResponses);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResponse));

            return true;
        } else if (action.equals("DeleteProfileQuestionResponses")) {

            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.DeleteProfileQuestionResponses();

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "OK"));

            return true;
        } else if(action.equals("MarkUserTipAsShown")){
           // The tip key is stored through the helper so that HasUserTipBeenShown can later find
           // it.
           String key = data.getString(0);

           DBHelper dbHelper = new DBHelper(cordova.getActivity());
            dbHelper.MarkUserTipAsShown(key);

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,"OK"));

            return true;
       }else if(action.equals("HasUserTipBeenShown")){
          String key = data.getString(0);

          DBHelper dbHelper = new DBHelper(cordova.getActivity());
          Boolean hasUserTipBeenShown = dbHelper.HasUserTipBeenShown(key);

          // The Boolean from the helper is unboxed and sent as a boolean result.
          callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,hasUserTipBeenShown.booleanValue()));

          return true;
       }

        // Reached only when no action name matched. Cordova treats false as an unrecognised
        // action.
        return false;
   }



    /**
     * Reads the configuration through a new DBHelper. Used by the GetConfiguration and
     * GetLastExerciseSessionDate branches.
     */
    private Configuration GetConfiguration() {

        DBHelper dbHelper = new DBHelper(cordova.getActivity());
        return dbHelper.getConfiguration();
    }

    /**
     * Appends to the list the helper returns, so that list must accept additions. The free-mode
     * program is always the last entry, and its name comes from the app's string resources.
     */
    private List<ExerciseProgram> GetExercisePrograms() {

        DBHelper dbHelper = new DBHelper(cordova.getActivity());

        List<ExerciseProgram> results = dbHelper.GetExercisePrograms();

        ExerciseProgram freeMode = new ExerciseProgram();
        freeMode.setName(this.webView.getView().getResources().getString(R.string.free_mode_name));
        freeMode.setExerciseProgramID(ExerciseProgram.FREE_EXERCISE_MODE_ID);
        freeMode.setMode(ExerciseProgram.MODE_REGULAR);
        results.add(freeMode);

        return results;

    }

    /**
     * The free-mode level uses the free-mode constant as both its program ID and its own level ID,
     * matching the free-mode program appended by GetExercisePrograms. Its name and description
     * come from string resources.
     */
    private List<ExerciseProgramLevel> GetExerciseProgramLevels() {

        DBHelper dbHelper = new DBHelper(cordova.getActivity());

        List<ExerciseProgramLevel> results = dbHelper.GetExerciseProgramLevels();

        ExerciseProgramLevel freeMode = new ExerciseProgramLevel();
        freeMode.setExerciseProgramID(ExerciseProgram.FREE_EXERCISE_MODE_ID);
        freeMode.setExerciseProgramLevelID(ExerciseProgram.FREE_EXERCISE_MODE_ID);
        freeMode.setName(this.webView.getView().getResources().getString(R.string.free_mode_name));
        freeMode.setDescription(this.webView.getView().getResources().getString(R.string.free_mode_description));
        freeMode.setTimingData("r0");
        results.add(freeMode);

        return results;

    }

    /**
     * Passes both flags straight to the helper. Both branches that call this pass false and then
     * true.
     */
    private ExerciseSession GetLastExerciseSession(boolean excludedSent, boolean excludeDeleted) {

        DBHelper dbHelper = new DBHelper(cordova.getActivity());

        return dbHelper.GetLastExerciseSession(excludedSent, excludeDeleted);

    }

    /**
     * Reads the locally stored fluid intake entries through a new DBHelper.
     */
    private List<FluidIntake> GetFluidIntakeLocal() {

        DBHelper dbHelper = new DBHelper(cordova.getActivity());

        return dbHelper.GetFluidIntakeLocalData();

    }

    private List<Pads> GetPadsLocal() {

        DBHelper dbHelper = new DBHelper(cordova.getActivity());

        return dbHelper.GetPadsLocalData();

    }

    /**
     * Returns the helper's string unchanged; GetLocalSurveys sends it without serialising it
     * again.
     */
    private String GetSurveysLocal() {

        DBHelper dbHelper = new DBHelper(cordova.getActivity());

        return dbHelper.GetLocalSurveys();

    }



    /**
     * A null answer is ignored. Otherwise the answer is appended with no duplicate check, so
     * sending the same answer twice buffers it twice.
     */
    private void SaveSurveyAnswer(SurveyAnswer sa) {

        if (sa == null)
            return;

        allSurveyAnswers.add(sa);
    }

    /**
     * Same rule as for answers: null is skipped and anything else is appended, even if already
     * present.
     */
    private void SaveSurveyQuestion(SurveyQuestion sq) {
        if (sq == null)
            return;

        allSurveyQuestions.add(sq);
    }

    /**
     * Checks the survey ID rather than the survey object. The survey passed in by execute is
     * always newly constructed, so only a null ID is filtered out.
     */
    private void SaveSurvey(Survey s) {
        if (s.getSurveyId() == null) {
            return;
        }

        allSurveys.add(s);
    }

    private List<MilestoneMeasurementSummaryLocal> GetAllMilestoneMeasurementSummaryLocally() {
        DBHelper dbHelper = new DBHelper(cordova.getActivity());

        return dbHelper.GetAllMilestoneMeasurementSummaryLocally();
    }

    /**
     * Fetched only for v3 sessions by the average branch. The Pair is returned as the helper built
     * it.
     */
    private Pair<Boolean, Double> GetAverageTechniqueRating() {
        DBHelper dbHelper = new DBHelper(cordova.getActivity());

        return dbHelper.GetAverageTechniqueRating();
    }

}
