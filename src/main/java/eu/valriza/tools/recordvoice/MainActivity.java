/*
 * Hosts a drawer-driven screen that shows one tagged fragment in a container, chosen by an integer
 * mode (1 list, 20 info, 21 grid, 22 settings, 23 control). The mode is saved to preferences on
 * pause and on configuration change, and read back whenever the layout is rebuilt. Each rebuild
 * sets the layout, reads the mode, rebinds the content layout and the drawer, then passes the
 * content layout to the application's ad manager. Commands go to the recording service through a
 * broadcast intent that exists only between onResume and onPause. Fragments and services report
 * back through messageHandler codes, and a terms dialog is shown until an acceptance time is
 * stored.
 */
package eu.valriza.tools.recordvoice;

import ads.AdPlacement;
import ads.AdState;

import app.recordlist.ControlFragment;
import app.recordlist.InfoFragment;
import app.recordlist.ItemGridFragment;
import app.recordlist.MenuIds;
import app.recordlist.RawIds;
import app.recordlist.RecordListFragment;
import app.recordlist.SettingsFragment;
import app.recordlist.StringIds;
import app.recordlist.ViewIds;

import settings.AppPreferences;
import settings.LocaleHelper;

import stats.UsageStats;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import eu.valriza.tools.recordvoice.services.ServiceMainApplication;
import eu.valriza.tools.recordvoice.services.StatusReporter;
import eu.valriza.tools.recordvoice.tools.TMApplication;

import java.io.File;

/**
 * Registered in onCreate as the ad manager's status listener, and in setupDrawer as the drawer's
 * item listener; the ad manager's consent listener is set to null in onCreate.
 */
public class MainActivity
    extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener, AdManager.AdStatusListener, AdManager.ConsentListener
{

    public AppPreferences                        prefs = null;                   //Objeto de preferencias de la aplicación

    public RelativeLayout                        contentLayout = null;           //Layout principal de contenidos

    /**
     * Time of the last back press that only showed the exit hint; it starts at 0, so the first
     * press can never exit.
     */
    private long                                 lastBackPressTime = 0;
    /**
     * Tag under which showFragment adds each screen fragment and under which removeFragment finds
     * it again; both rely on this single value.
     */
    String                                       fragmentTag = "fragment_const";
    /**
     * Non-null while a confirm dialog from showInfoDialog is pending; it blocks any further dialog
     * until one of the onDialog callbacks clears it.
     */
    DialogFragment                               dialogFragment = null;

    public TMApplication                         tmApplication;
    public Handler                               uiHandler;
    /**
     * True only right after onCreate or onResume has run to its end; onResume uses it to skip
     * rebuilding what onCreate has just built.
     */
    private boolean                              initialized = false;


    /**
     * Created in onResume and cleared in onPause, so sendBroadcastCommand only sends while the
     * activity is resumed.
     */
    private Intent broadcastIntent;
    /**
     * Set near the end of onCreate; used by onResume and by the reset drawer entry.
     */
    private StatusReporter serviceManager = null;

    //variables relacionadas con modos
    private int    currentMode = 0;

    /**
     * Checked by the store action before it records the "L" action that later reveals the control
     * drawer entry.
     */
    private boolean hasAccess(){
        return tmApplication.getUsageStats().hasAccess();
    }


    //Lectura del modo guardado
    private void readSavedMode() {

        // The saved value is the one written by saveMode.
        currentMode = prefs.getInt(AppPreferences.nonPrefFragmentActual);

        // Only list, info, grid and settings are restored; anything else, including 0 and control
        // mode 23, falls back to 1. For example, a stored 23 is read back as 1.
        if (this.currentMode != 1 &&
                this.currentMode != 20 &&
                this.currentMode != 21 &&
                this.currentMode != 22) {
            this.currentMode = 1;
        }

    }



    //Preparación del drawer
    //A.- Drawer toggle
    //B.- Menú lateral
    private void setupDrawer(){
        //A.- Drawer toggle
        try {
            // Any exception in this block silently aborts the rest of the method, including the
            // control-entry check below.
            Toolbar toolbar = this.findViewById(ViewIds.toolbar);
            this.setSupportActionBar(toolbar);

            DrawerLayout drawerLayout = this.findViewById(ViewIds.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    toolbar,
                    StringIds.navigation_drawer_open,
                    StringIds.navigation_drawer_close);

            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
            //B.- Menú lateral
            //Evento click
            NavigationView nvDrawer = this.findViewById(ViewIds.nav_view);
            nvDrawer.setNavigationItemSelectedListener(this);

            //La acción guardada caduca a los 150 segundos
            long accessDate = prefs.getLong(AppPreferences.lastDate);
            // A lastDate of 0 means no store action was recorded, so the saved action is wiped.
            // Otherwise it is wiped once it is older than 150000 ms: saved 100 s ago it survives,
            // saved 200 s ago it is cleared.
            if (accessDate == 0) {
                prefs.putString(AppPreferences.lastAction, "");
            } else {
                long difference = eu.valriza.tools.recordvoice.tools.DateUtils.currentTimeMillis() - accessDate;
                if (difference > 150000L) {
                    prefs.putString(AppPreferences.lastAction, "");
                }
            }


            String accessAction = prefs.getString(AppPreferences.lastAction, "");
             // Only "L", written by the store menu action when hasAccess holds, reveals the
             // control entry; this code only ever makes it visible and never hides it.
             if (accessAction.equals("L")) {
                MenuItem menuItem = nvDrawer.getMenu().findItem(ViewIds.nav_control);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
            }

        } catch (Exception ignore){
        }
    }


    //Eliminación del fragment actual
    private void removeFragment() {
        // Called from onPause after saveMode; onResume adds the screen back through
        // showFragment(currentMode).
        try {
            FragmentManager manager = this.getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag(this.fragmentTag);
            if (fragment != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(fragment).commit();
            }

        } catch (Exception ignore) {
        }
    }

    //Guardar modo actual de la interfaz
    private void saveMode() {

        //Guardar el modo de operación
        this.prefs.putInt(AppPreferences.nonPrefFragmentActual, this.currentMode);

    }



    //Envío de órdenes al servicio
    private void sendBroadcastCommand(int mode, boolean option, String filename){

        try {
            // When the activity is not resumed this is null and the command is dropped without
            // error.
            if (this.broadcastIntent != null){
                //Emitir intent para el servicio
                this.broadcastIntent.putExtra("i_a_to_s_source", 1);
                this.broadcastIntent.putExtra("i_a_to_s_mode", mode);
                this.broadcastIntent.putExtra("b_a_to_s_operation", option);
                this.broadcastIntent.putExtra("s_a_to_s_file",filename);

                this.sendBroadcast(broadcastIntent);


            }
        } catch (Exception ignore){
        }

    }


    //Vuelta al listado desde otros modos del menú lateral.
    private boolean handleMenuSelection(int menuIndex){

        //Hay que procesar la vuelta si no estamos en el modo inicial
        boolean processBack = this.currentMode != 1;

        // processBack was taken before the switch below moves currentMode back to 1, so it
        // reflects where the press started. From grid mode 21 it is true and the press is
        // consumed; from mode 1 it is false and onBackPressed goes on to its exit check.
        NavigationView drawer = this.findViewById(ViewIds.nav_view);
        MenuItem selectedItem = drawer.getMenu().findItem(ViewIds.nav_records);

        //Volver al listado desde otros modos
        switch (this.currentMode) {
            case 20:
            case 21:
            case 22:
            case 23:
                this.showFragment(1, null);
                break;
            default:
                break;
        }

        //Posición del elemento del listado en el menú
        int currentPosition = 0;
        // The records item is matched by reference; if it is not found, the index stays 0 and the
        // first menu item is checked.
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            if (selectedItem == drawer.getMenu().getItem(i)) {
                currentPosition = i;
                break;
            }
        }

        // After the check, an interstitial is requested unless the service status is 11, 12, 21 or
        // 22. This happens on every call, including a back press made from the list itself.
        MenuItem menuItemSelected = drawer.getMenu().getItem(currentPosition);

        //Activación de menú.
        menuItemSelected.setChecked(true);

        //Estado del servicio
        int stateValue = ServiceMainApplication.getStatus();

        //Estados no admitidos para mostrar anuncios
        if (stateValue != 11 &&
                stateValue != 12 &&
                stateValue != 21 &&
                stateValue != 22) {
            //Ver anuncio interstitial
            tmApplication.getAdManager().showInterstitial();
        }

        //Retornar true cuando la pulsación queda procesada.
        return processBack;

    }




    //Cambio de modo de trabajo
    private void showFragment(int mode, Object data){

        // Mode 0, which the reset, clear and consent drawer entries leave in place, shows the
        // list. Any mode other than 0, 1 and 20–23 creates no fragment and keeps currentMode, but
        // the content layout is still rebound.
        if (mode == 0){
            mode = 1;
        }

        Fragment fragment = null;

        // The list, settings and control fragments get messageHandler so they can post the codes
        // handled at the end of this class; the info and grid fragments do not.
        if (mode == 1){
            //Interfaz de listado de la grabación
            fragment = new RecordListFragment(this.messageHandler);
            this.currentMode = mode;
        }

        if (mode == 20) {
            //Informe
            fragment = new InfoFragment();
            this.currentMode = mode;
        }

        if (mode == 21) {
            //Lista en mosaico
            fragment = new ItemGridFragment();
            this.currentMode = mode;
        }
        if (mode == 22) {
            //Settings
            fragment = new SettingsFragment(messageHandler);
            this.currentMode = mode;
        }
        if (mode == 23) {
            //Control
            fragment = new ControlFragment(this.messageHandler);
            this.currentMode = mode;
        }

        if (fragment != null){
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            // replace drops whatever the container held, so at most one screen fragment under
            // fragmentTag is attached through this path.
            transaction.replace(ViewIds.fragment_container, fragment, fragmentTag);
            transaction.commit();
        }
        //Cambios en el layout.
        this.bindContentLayout();

    }


    //Actualización del layout
    private void updateLayout() {

        try {
            // Portrait and landscape set the same layout; any other orientation value keeps the
            // current content view. setContentView discards the previous views, so each caller
            // rebinds contentLayout and the drawer afterwards.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.setContentView(MenuIds.activity_main);

            }
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setContentView(MenuIds.activity_main);
            }

        } catch (Exception ignore){
        }

    }


    //Registro de eventos de uso
    private void logEvent(UsageStats.EventType event){

        //Registro de estadísticas
        tmApplication.getUsageStats().logEvent(eu.valriza.tools.recordvoice.tools.DateUtils.currentTimeMillis(), event);

    }
    //Comprobación del estado guardado
    protected void handleSavedState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            try {
                savedInstanceState.containsKey("list_main_districtes");
            } catch (Exception ignore){
            }
        }

    }



    //Lectura del modo de trabajo
    protected void initMode() {

        this.readSavedMode();

    }

    protected void bindContentLayout() {
        // Looked up again after every setContentView and for several handler codes, because the ad
        // manager receives this instance in init and resumeBanner and must get the one in the
        // current view tree.
        try{
            // Obtener una referencia a los elementos de la interfaz de usuario.
            this.contentLayout = this.findViewById(ViewIds.content_layout);
        } catch (Exception ignore){
        }

    }


    @Override
    public void onStatusChanged(AdPlacement placement, AdState newState) {



    }

    @Override
    public void onConsentReady() {


    }




    //Dialogs
    void showInfoDialog(int dialogType, Object args) {

        // Types 7 and 8 are warnings (8 adds a detail sentence), 50 is a terms notice, 51 is the
        // full terms with accept, decline and read labels, and 52 shows caller text with OK only.
        // Any other type leaves the title empty and shows nothing.
        try {
            String title, body, cancel, ok, donate;
            switch (dialogType) {
                case 7:
                    title = this.getResources().getString(StringIds.warning_title);
                    body = this.getResources().getString(StringIds.warning_message);
                    ok = this.getResources().getString(StringIds.btn_ok);
                    cancel = this.getResources().getString(StringIds.btn_no);
                    donate = "";
                    break;
                case 8:
                    title = this.getResources().getString(StringIds.warning_title);
                    body = this.getResources().getString(StringIds.warning_message) + ". " + this.getResources().getString(StringIds.warning_detail);
                    ok = this.getResources().getString(StringIds.btn_ok);
                    cancel = this.getResources().getString(StringIds.btn_no);
                    donate = "";
                    break;
                case 50:
                    title = this.getResources().getString(StringIds.terms_title);
                    body = this.getResources().getString(StringIds.terms_message);
                    ok = this.getResources().getString(StringIds.btn_ok);
                    cancel = this.getResources().getString(StringIds.btn_no);
                    donate = "";
                    break;
                case  51:
                    title = this.getResources().getString(StringIds.terms_title);
                    body = this.getResources().getString(StringIds.terms_text) +
                            " " + this.getResources().getString(StringIds.terms_text_extra);
                    ok = this.getResources().getString(StringIds.terms_accept);
                    cancel = this.getResources().getString(StringIds.terms_decline);
                    donate = this.getResources().getString(StringIds.terms_read);
                    break;
                case 52:
                    title = this.getResources().getString(StringIds.info_title);
                    // For type 52, args must be a String; any other type throws, the catch below
                    // swallows it, and no dialog appears.
                    body = (String) args;
                    ok = this.getResources().getString(StringIds.btn_ok);
                    cancel = "";
                    donate = "";
                    break;
                default:
                    title = "";
                    body = "";
                    ok = "";
                    cancel = "";
                    donate = "";
                    break;
            }
            if (!title.equals("")) {
                // While dialogFragment is set, new requests are dropped silently until
                // onDialogResult, onDialogPositive or onDialogNegative clears it.
                if (this.dialogFragment == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Remove any currently showing dialog
                    Fragment prev = fm.findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    // Create and show the dialog.
                    this.dialogFragment = eu.valriza.tools.recordvoice.tools.ConfirmDialogFragment.newInstance(dialogType, title, body, ok, cancel, donate, 0L);
                    this.dialogFragment.show(getFragmentManager(), "dialog");
                }
            }


        } catch (Exception ignore){
        }
    }

    /**
     * Acceptance is a millisecond time stored under dtAcceptance, and 0 or absent means not
     * accepted. Action 1 shows terms dialog 51 when not accepted. Action 2 writes 0 with a
     * synchronous commit, so an action 1 made right after sees it. Other actions do nothing.
     * Preferences come from the given context, but the dialog is always shown by this activity.
     */
    public void checkAcceptance(int action, Context context, Activity activity) {
        SharedPreferences pref = context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        long acceptance = pref.getLong("dtAcceptance", 0);
        if (action == 1) {
            //First check
            if (acceptance == 0) {
                this.showInfoDialog(51, null);
            }
        } else if (action == 2) {
            //Reiniciar fecha
            pref.edit().putLong("dtAcceptance", 0).commit();
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping before super means this activity's resources are resolved from the context that
        // LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Items not matched below leave mode 0, which showFragment turns into the list. So reset,
        // for example, sends command 4, resets the status reporter and then shows mode 1.
        int mode = 0;

        if(item.getItemId() == ViewIds.nav_records){

            mode = 1;

        }
        if(item.getItemId() == ViewIds.nav_control){

            mode = 23;

        }
        if(item.getItemId() == ViewIds.nav_info){

            //Informe
            mode = 20;
        }
        if(item.getItemId() == ViewIds.nav_settings){

            //Configuración
            mode = 22;
        }
        if(item.getItemId() == ViewIds.nav_grid){

            // Lista en mosaico
            mode = 21;
        }
        if(item.getItemId() == ViewIds.nav_reset){

            sendBroadcastCommand(4, false, "");

            serviceManager.reset();

        }

        if(item.getItemId() == ViewIds.nav_clear){

            mode = 0;

            // The clear dialog is asynchronous: the list is shown at once below, and again only
            // after the files are deleted.
            this.showClearDialog();

        }

        if(item.getItemId() == ViewIds.nav_consent){

            mode = 0;
            this.tmApplication.getAdManager().showConsentForm();

        }




        //De otro modo, simplemente cambiar el modo.
        this.showFragment(mode, null);

        //Cerrar el drawer
        DrawerLayout nvDrawer = this.findViewById(ViewIds.drawer_layout);
        // The drawer closes after the screen switch, whichever item was chosen.
        nvDrawer.closeDrawer(GravityCompat.START);


        // Retornar item seleccionado.
        return true;
    }


    @Override
    public void onBackPressed() {

        //Método 1: Cerrar drawer
        DrawerLayout nvDrawer = findViewById(ViewIds.drawer_layout);
        if (nvDrawer.isDrawerOpen(GravityCompat.START)) {
            nvDrawer.closeDrawer(GravityCompat.START);
        } else {

            //Método 2: Volver al inicio si está en otro fragment
            boolean backConsumed = this.handleMenuSelection(1);

            if (backConsumed) {
                return;
            }

            //Solicitud de cierre: doble pulsación en menos de un segundo.
            long currentTime = eu.valriza.tools.recordvoice.tools.DateUtils.currentTimeMillis();
            // Two presses less than 1000 ms apart exit. A press at 5000 shows the hint and stores
            // 5000. A press at 5600 (difference 600) exits, while one at 6200 (difference 1200)
            // shows the hint again and stores 6200.
            if (currentTime - lastBackPressTime < 1000) {
                TMApplication ta = (TMApplication) this.getApplication();
                // The application is told about the exit before super.onBackPressed finishes the
                // activity.
                ta.onActivityExit(this);
                super.onBackPressed();
            } else {
                eu.valriza.tools.recordvoice.tools.AppUtils.showMessage(this.getApplicationContext(), 0, this.getResources().getString(StringIds.press_back_again));
                lastBackPressTime = currentTime;
            }

        }
    }


    @Override
    //Atención a cambios de orientación y resize
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The banner is paused before the view tree is replaced, and resumed with the newly bound
        // contentLayout at the end. An exception at any step skips the steps after it, including
        // the resume.
        try {
            //Pausar el anuncio
            this.tmApplication.getAdManager().pauseBanner();

            //Guardar el modo actual y estados
            this.saveMode();
            // Captured before initMode rereads preferences, because readSavedMode turns 23 into 1.
            // In control mode, saveMode stores 23 and initMode sets currentMode to 1, yet
            // showFragment(23) still restores the control screen.
            int mode = this.currentMode;

            //Actualizar layout cuando hay cambios.
            this.updateLayout();

            //Cambios con los modos de trabajo
            this.initMode();

            //Referencia al layout de contenidos.
            this.bindContentLayout();

            //Crear el drawer para toolbar.
            this.setupDrawer();

            // The new layout has an empty container: the screen shown before is added again.
            this.showFragment(mode, null);

            //Reanudar el anuncio.
            this.tmApplication.getAdManager().resumeBanner(this, this.contentLayout);

        } catch (Exception ignore){
        }
    }


    @Override
    //Inicializar conjuntamente datos y UI
    protected void onCreate(Bundle savedInstanceState) {


        //Lectura de preferencias
        this.prefs = new AppPreferences(this);

        //Reset prefs
        this.prefs.resetDefaults(false);


        //Crear la actividad
        super.onCreate(savedInstanceState);
        // Order matters: layout, then mode, then contentLayout, which must be bound before the ad
        // manager's init receives it, then the drawer. An exception stops the rest and leaves
        // initialized false, so onResume redoes these steps.
        try {
            //Referencia a la clase aplicación.
            this.tmApplication = (TMApplication) getApplication();

            //Refrescar layout
            this.updateLayout();

            //Referenciar a la ui thread
            this.uiHandler = new Handler();

            //Handle recuperar los datos
            this.handleSavedState(savedInstanceState);

            // Flag 1 is stored while the activity is in use. onStop and onDestroy store 0 unless
            // the safFlag preference reads 2, and restartApp stores 2 before relaunching.
            eu.valriza.tools.recordvoice.tools.PrefFlags.storeFlag(this, 1);

            //Mode handle
            this.initMode();

            //Layout de contenidos.
            this.bindContentLayout();

            //Crear el drawer para toolbar.
            this.setupDrawer();


            Display display = this.getWindowManager().getDefaultDisplay();

            //Escuchar eventos de AdManager
            tmApplication.getAdManager().setConsentListener(null);
            // The activity and status listener are handed over before init, which also receives
            // the display and the current contentLayout.
            tmApplication.getAdManager().setActivity(this);
            tmApplication.getAdManager().setStatusListener(this);
            tmApplication.getAdManager().init(this, display, this.contentLayout, false, 0);

            eu.valriza.tools.recordvoice.tools.PermissionHelper helper = new eu.valriza.tools.recordvoice.tools.PermissionHelper(this);
            // The record folder is ensured here only if permission is already held; otherwise
            // onRequestPermissionsResult does it for request code 1 once access is granted.
            if (helper.hasPermission()) {
                AppPreferences prefs = new AppPreferences(this);
                prefs.ensureRecordFolder();
            }


            // The reporter gets messageHandler, so its messages arrive in the same callback as the
            // fragments' messages.
            this.serviceManager = new StatusReporter(this.getApplicationContext(), StatusReporter.StatusSource.B_STS_ACTIVITY, messageHandler);

            // Set last, so the first onResume after a complete onCreate skips the duplicate
            // rebuild.
            this.initialized = true;

            //Comprobar la aceptación de los términos
            this.checkAcceptance(1, this, this);
        } catch (Exception ignore){
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(RawIds.menu_main, menu);
        return true;
    }

    //Liberación de la memoria
    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            int autoRestart =  new AppPreferences(this).getInt(AppPreferences.safFlag);
            // Same rule as onStop: flag 0 is written unless the safFlag preference holds 2.
            if (autoRestart != 2) {
                eu.valriza.tools.recordvoice.tools.PrefFlags.storeFlag(this, 0);
            }

            //Liberar el anuncio
            tmApplication.getAdManager().destroyBanner();

            //Liberar el handler
            this.uiHandler = null;

            //Liberar preferencias.
            this.prefs = null;

        } catch (Exception ignore){
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings falls through to the superclass and returns its result, while the store and
        // grid actions return true.
        if (id == ViewIds.action_settings) {
            //Configuración
            this.showFragment(22, null);
        } else {
            if (id == ViewIds.action_store) {
                this.logEvent(UsageStats.EventType.B_TYPE_SECOND);
                //Comprobar estado para acciones particulares.
                if (this.hasAccess()) {
                    //Se guarda la acción para mostrar el elemento de control
                    this.prefs.putString(AppPreferences.lastAction, "L");
                    this.prefs.putLong(AppPreferences.lastDate, eu.valriza.tools.recordvoice.tools.DateUtils.currentTimeMillis());
                }
                eu.valriza.tools.recordvoice.tools.AppUtils.openStoreApp(this, eu.valriza.tools.recordvoice.tools.AppUtils.getPackageSuffix(this, false));
                return true;
            } else {
                if (id == ViewIds.action_grid) {
                    this.logEvent(UsageStats.EventType.A_TYPE_FIRST);
                    this.showFragment(21, null);
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {


        super.onPause();

        try{
            // Clearing it makes sendBroadcastCommand a no-op until onResume creates a new one.
            if (this.broadcastIntent != null){
                this.broadcastIntent = null;
            }

        }catch (Exception ignore){
        }

        try {
            // The mode is saved before the fragment is removed, so the screen can be rebuilt from
            // preferences; onResume shows it again from currentMode.
            this.saveMode();

            this.removeFragment();

            //Pausar el anuncio.
            this.tmApplication.getAdManager().pauseBanner();
        } catch (Exception ignore){
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. An empty grantResults, as when the request is
        // interrupted, counts as denied and shows the message.
        switch (requestCode) {
            case  1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppPreferences prefs = new AppPreferences(this);
                    prefs.ensureRecordFolder();
                } else {
                    String msg = "App needs permission to use your audio device. Please enable it in settings.";
                    eu.valriza.tools.recordvoice.tools.AppUtils.showMessage(this.getApplicationContext(), 0, msg);
                }
                return;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            TMApplication ta = (TMApplication) this.getApplication();
            // Reattaching gives the application this activity and its handler again after a stop.
            ta.attachActivity(this, messageHandler);
            // Cleared so the onResume that follows a restart rebuilds the layout, mode, content
            // and drawer.
            this.initialized = false;
        } catch (Exception ignore ){
        }
    }

    @Override
    //Restaurar datos si ha sido destruida
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        try {
            TMApplication ta = (TMApplication) this.getApplication();
            // The application is re-linked before the saved state is checked.
            ta.attachActivity(this, messageHandler);
            this.handleSavedState(savedInstanceState);
        } catch (Exception ignore ){
        }

    }
    @Override
    //Punto correcto para la restauración de objetos UI, eventos de pressed, etc.
    protected void onResume() {


        super.onResume();



        try {

            eu.valriza.tools.recordvoice.tools.PrefFlags.storeFlag(this, 1);

            //Crear la referencia al BroadcastSender
            String actionC = eu.valriza.tools.recordvoice.tools.AppUtils.getPackageSuffix(this.getApplicationContext(), false) + ".f_a_va_s";
            try {
                this.broadcastIntent = new Intent(actionC);
            } catch (Exception ignore){
            }

            // True only when onCreate has just completed. After onRestart or an earlier resume it
            // is false, and the layout steps run again.
            if (!this.initialized) {

                //Puede estar inicializado si ya construimos los datos en oncreate
                //Refresco
                this.updateLayout();

                //Refrescar datos
                this.initMode();

                //Referenciar el layout
                this.bindContentLayout();

                //Crear el drawer para toolbar.
                this.setupDrawer();

            }
            // Reset before the remaining steps, so a failure below leaves the next resume
            // rebuilding everything.
            this.initialized = false;


            //Mostrar el anuncio.
            this.tmApplication.getAdManager().resumeBanner(this, this.contentLayout);


            //Mostrar mensaje de rating
            boolean rateShown = eu.valriza.tools.recordvoice.tools.AppUtils.showRatingPrompt(this);

            //Si no se muestra la valoración, mostrar el mensaje de info.
            if (!rateShown){
                eu.valriza.tools.recordvoice.tools.AppUtils.showMainIfDue(this);
            }


            //Obtener flags disponibles
            String flag = eu.valriza.tools.recordvoice.tools.AppUtils.formatFlag(this.tmApplication.getAdManager().isAdsEnabled());
            // An empty flag string means there is nothing to show.
            if (!flag.equals("")){
                eu.valriza.tools.recordvoice.tools.AppUtils.showMessage(this.getApplicationContext(), 0, flag);
            }

            //Notificar el estado al servicio.
            this.serviceManager.report("MainActivity", 0, 0, null, null);

            //Emitir un estado.
            if (ServiceMainApplication.isRunning()) {
                // Command 3 goes out only while the service runs; broadcastIntent was created just
                // above, so it is sent. Next, the screen removed in onPause is shown again from
                // currentMode.
                this.sendBroadcastCommand(3, false, "");
            }

            //Mostrar información del fragment seleccionado
            this.showFragment(this.currentMode, null);

            //Nueva inicialización correcta
            this.initialized = true;

        } catch (Exception ignore){
        }


    }


    @Override
    //Punto de salvado de datos
    protected void onSaveInstanceState(Bundle outState) {
        //Guardar el estado de la aplicación
        try {
            TMApplication ta = (TMApplication) this.getApplication();
            // Application state is saved before the superclass writes its own Bundle.
            ta.saveState(this);
        } catch (Exception ignore){
        }
        super.onSaveInstanceState(outState);

    }
    //SECONDARY less frequent
    @Override
    protected void onStart() {

        super.onStart();


    }

    @Override
    protected void onStop() {
        super.onStop();
        try{

            int autoRestart =  new AppPreferences(this).getInt(AppPreferences.safFlag);

            // A safFlag of 2 leaves the stored flag untouched; any other value writes 0.
            if (autoRestart != 2){
                //Si está destruido y no viene autoreinicio
                eu.valriza.tools.recordvoice.tools.PrefFlags.storeFlag(this, 0);
            }

        } catch (Exception ignore){
        }

    }

    public void restartApp(int mode)
    {

        try {

            Intent intent = this.getBaseContext().getPackageManager().
                    getLaunchIntentForPackage(this.getBaseContext().getPackageName());
            // CLEAR_TOP together with CLEAR_TASK starts the launcher activity in a fresh task. If
            // the package has no launch intent, addFlags throws, the catch swallows it, and
            // neither flag 2 nor the restart happens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            //Anotar el flag de reinicio
            eu.valriza.tools.recordvoice.tools.PrefFlags.storeFlag(this, 2);

            startActivity(intent);

        } catch (Exception ignored){

        }

    }

    public void showClearDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(this.getResources().getString(StringIds.clear_title));
        builder1.setMessage(this.getResources().getString(StringIds.clear_message))
                .setCancelable(false)
                .setPositiveButton(this.getResources().getString(StringIds.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The folder is read from the recording config on each click, so changes
                        // made in settings apply.
                        AppPreferences.RecordingConfig config = new AppPreferences(MainActivity.this).getRecordingConfig();
                        File recordDir = new File(config.folder);

                        //Si no existe el directorio, lo generamos.
                        if (!recordDir.exists()) {
                            // A missing folder is created first, so the check below usually passes
                            // and finds an empty listing.
                            recordDir.mkdirs();
                        }

                        if (recordDir.exists()) {
                            //Listar el contenido del directorio
                            File m_recordingDir = recordDir.getAbsoluteFile();
                            // listFiles returns null on error, which counts as zero files. Only
                            // direct entries are deleted, and deleting a subdirectory that still
                            // has contents does not succeed.
                            File[] fileList = m_recordingDir.listFiles();
                            int dataCount = fileList == null ? 0 : fileList.length;
                            //Borrar cada fichero
                            for (int k = 0; k < dataCount; k++) {
                                File dataFile = fileList[k];

                                if (dataFile.exists()) {
                                    dataFile.delete();
                                }
                            }
                            //Reiniciar el Fragment actual.
                            MainActivity.this.showFragment(1, null);
                        }
                        dialog.cancel();
                    }

                }).setNeutralButton(this.getResources().getString(StringIds.btn_cancel),
                new DialogInterface.OnClickListener() {
                    // The neutral and negative buttons both just close the dialog, and
                    // setCancelable(false) means back or an outside tap cannot dismiss it.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // No hacer nada
                        dialog.cancel();
                    }
                });
        builder1.setNegativeButton(this.getResources().getString(StringIds.btn_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // No hacer nada
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
    /**
     * Case 50 resets acceptance and checks again, and since dialogFragment was cleared just above,
     * terms dialog 51 always follows. Case 51 stores the current time, which stops further
     * first-launch checks from showing the terms.
     */
    public void onDialogResult(int which, long clickedTimestapm) {
        try {
            if (this.dialogFragment != null) {
                this.dialogFragment = null;
            }
            switch (which) {
                case 50:
                    this.checkAcceptance(2, this, this);

                    this.checkAcceptance(1, this, this);

                    break;
                case 51:
                    //Guardar la fecha de aceptación
                    SharedPreferences pref = this.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
                    long millis = eu.valriza.tools.recordvoice.tools.DateUtils.currentTimeMillis();
                    pref.edit().putLong("dtAcceptance", millis).commit();
                    break;
            }

        }catch (Exception ignore){
        }




    }

    /**
     * For type 51 this opens the terms URL without storing any acceptance time.
     */
    public void onDialogPositive(int which) {

        try {

            if (this.dialogFragment != null) {
                this.dialogFragment = null;
            }

            switch (which) {
                //Abrir los términos
                case 51:
                    eu.valriza.tools.recordvoice.tools.AppUtils.openUrl(this, this.getResources().getString(StringIds.terms_url));
                    break;
            }

        } catch (Exception e) {
            //Ignore
        }
    }

    /**
     * Declining terms dialog 51 finishes the activity; other types only clear the pending dialog.
     */
    public void onDialogNegative(int which) {
        try {

            if (this.dialogFragment != null) {
                this.dialogFragment = null;
            }

            switch (which) {
                //Cerrar la app
                case 51:
                    this.finish();
                    break;
            }

        } catch (Exception ignore){
        }
    }

    //Manejo de mensajes recibidos desde fragments y servicios
    public final Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // The checks are separate ifs, but msg.what holds a single value, so at most one
            // branch runs; unknown codes do nothing.
            int mode = msg.what;

            if (mode == 100) {
                MainActivity.this.restartApp(1);
            }

            //Mostrar el informe
            if (mode == 101) {


                MainActivity.this.showFragment(20, null);
            }


            //Mostrar interstitial
            try{
                if (mode == 102) {
                    // obj must be a Boolean, and only false requests an interstitial; a null or
                    // non-Boolean obj throws and is swallowed.
                    if (!(Boolean)msg.obj){
                        MainActivity.this.tmApplication.getAdManager().showInterstitial();
                    }

                }

            } catch (Exception ignored){

            }

            if (mode == 103) {
                MainActivity.this.bindContentLayout();
            }

            if (mode == 104) {
                MainActivity.this.bindContentLayout();
            }


            if (mode == 105) {
                MainActivity.this.bindContentLayout();
            }
            if (mode == 106) {
                MainActivity.this.bindContentLayout();
            }
            if (mode == 107) {
                MainActivity.this.bindContentLayout();
            }
            if (mode == 108) {
                // Code 108 rebinds the content layout like codes 103–110, and also logs ad
                // statistics.
                MainActivity.this.bindContentLayout();

                MainActivity.this.tmApplication.getAdManager().logStats(MainActivity.this);
            }

            if (mode == 109) {
                MainActivity.this.bindContentLayout();
            }
            if (mode == 110) {
                MainActivity.this.bindContentLayout();
            }

            if (mode == 120) {
                //Mostrar el texto recibido en un diálogo
                String content = (String) msg.obj;
                // The text goes through dialog type 52 and is dropped if another dialog is still
                // pending.
                MainActivity.this.showInfoDialog(52, content);
            }


            if (mode == 130) {
                //Ocultar el anuncio
                MainActivity.this.tmApplication.getAdManager().hideBanner();
            }
            if (mode == 131) {
                //Mostrar el anuncio
                MainActivity.this.tmApplication.getAdManager().showBanner();
            }

            //Cerrar actividad
                if (mode == 600) {
                    MainActivity.this.finish();
                }

            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    }
    );



}
