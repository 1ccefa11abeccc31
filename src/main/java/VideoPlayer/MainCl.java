/*
 * Runs the settings pages, dialogs and saved playlists around a PlayerScreen inside a
 * MultiME-hosted MIDlet. startApp fills the eight-entry settings array with defaults and overlays
 * the values stored in the record store "mlvideoudaje". Only after that does it build localized
 * commands, because localize picks its translation row from the "jazyk" setting. The show methods
 * build LCDUI screens and keep their commands and items in fields. commandAction, the one
 * listener, tells those screens apart by comparing the displayable and command objects by
 * identity. Playlists are kept one per record in "vpplaylist": a UTF name, an int count, then that
 * many UTF paths.
 */
package VideoPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

import unnamed.PlayerScreen;
import unnamed.Setting;
import unnamed.MediaItem;

/**
 * Extends FakeMIDlet so MultiME can host it, and serves as the CommandListener of every screen it
 * builds. Screens and commands are created again on each show call, so the command fields always
 * hold the newest instances, which are the ones commandAction compares against.
 */
public class MainCl extends FakeMIDlet implements CommandListener {

    /**
     * Obtained in startApp from FakeDisplay.getDisplay(this); every screen change here goes
     * through it.
     */
    public FakeDisplay display;
    /**
     * Created in startApp and handed this MIDlet and the display. Its volume, mute, playlist,
     * playlistCount and currentIndex fields are read and written directly by the forms below.
     */
    public PlayerScreen player;
    
    public Form addFileForm;
    public TextField fileNameField;
    public Command addCommand, addCancelCommand;
    
    public String[] menuItems;
    public List menuList;
    public Command menuBackCommand;
    
    /* Settings screen */
    
    public Form settingsForm = new Form("");
    public Command settingsOkCommand, settingsBackCommand;
    public TextField entryField,greenField,blueField;
    public ChoiceGroup choiceGroup,endOfPlaylistGroup;
    /**
     * Key of the settings page on display: prehravanie, poradie, grafika, screenshot, jazyk or
     * menu. On OK, commandAction uses it to choose which controls to copy into settings. It is
     * compared with ==, which matches because every value assigned to it comes from a string
     * literal passed to showScreen; a string built at run time would not match.
     */
    public String currentScreen;
    
    /* Saving settings */
    
    public Setting settings[];
    /**
     * Shared by loadSettings, saveSettings, showPlaylist and the playlist branches of
     * commandAction. Each of them opens a store into this field and then closes it.
     */
    public RecordStore recordStore;
    public RecordEnumeration recordEnumeration;
    /**
     * Reused by each reader of record bytes; a new stream pair is wrapped around every record
     * read.
     */
    public ByteArrayInputStream inputBuffer;
    public DataInputStream input;
    /**
     * Reused by each writer; a fresh buffer is created for every save, so earlier bytes never leak
     * into a new record.
     */
    public ByteArrayOutputStream outputBuffer;
    public DataOutputStream output;
    
    /* Saving My List */
    
    public Form saveForm;
    public Command saveCommand, saveCancelCommand;
    public TextField playlistNameField;
    
    /* Loading My List */
    
    public List playlistList;
    public Command removeCommand, playlistBackCommand;
    
    /* Seeking... */
    
    public Form seekForm;
    public Command seekOkCommand, seekBackCommand;
    public TextField hoursField, minutesField, secondsField;
    public ChoiceGroup seekModeGroup;
    
    /* Volume */
    
    public Form volumeForm;
    public Command volumeOkCommand, volumeBackCommand;
    public ChoiceGroup muteGroup;
    public Gauge volumeGauge;
    
    /* Alert */
    
    public Alert alert;
    public Command alertOkCommand;
    public Displayable alertReturnScreen;
    
    /* Translation */
    
    public String[][] translations = { {
        "version",
        "Author of the program",
        "is not responsible for",
        "any possible losses",
        "made by using of the",
        "program.",
        "Terms of use:",
        "More informations",
        "and new versions:",
        "left",
        "- previous file",
        "right",
        "- next file",
        "up",
        "- volume up",
        "down",
        "- volume down",
        "- open random file",
        "- open again",
        "- make picture",
        "- go to time...",
        "- volume...",
        "- sound on/off",
        "- 20 seconds back",
        "- 20 seconds forward",
        "video",
        "sound",
        "There are not any files in this directory.",
        "There are not any \nfiles in the playlist.\nUse Add option to add\nfiles to your\nplaylist.",
        "Add",
        "Play",
        "Back to the video",
        "Remove",
        "Remove all",
        "Random order",
        "Settings",
        "Open",
        "Save",
        "Help...",
        "About...",
        "Exit",
        "Back",
        "Volume",
        "Go to...",
        "Exit","Select",
        "All videos",
        "All sounds",
        "All",
        "Back",
        "Cancel",
        "OK",
        "Error while opening the file",
        "Unsupported type",
        "Directory",
        "OK",
        "Back",
        "Volume",
        "OK",
        "Back",
        "no sound",
        "OK",
        "Go to...",
        "Hours:",
        "Minutes:",
        "Seconds:",
        "Go:",
        "to this time",
        "forward",
        "back",
        "OK",
        "Back",
        "Open",
        "There are not any saved playlists.",
        "Delete",
        "Back",
        "Save",
        "Name:",
        "new",
        "OK",
        "Back",
        "Add",
        "OK",
        "Back",
        "File name:",
        "Back",
        "Playing",
        "Play order",
        "Graphics",
        "Screenshots",
        "Language",
        "Settings",
        "Back",
        "End of the file:",
        "Open next",
        "Repeat file",
        "Stop",
        "End of the playlist:",
        "Play from the beginning",
        "Stop",
        "OK",
        "Back",
        "Play order:",
        "Forwards",
        "Backwards",
        "Random",
        "OK",
        "Back",
        "Background color:",
        "OK",
        "Back",
        "Save into:",
        "OK",
        "Back",
        "Language:",
        "This option will take effect after restarting of the application.",
        "- show time",
        "Enter name"
    },
    
    /* Slovak */    
        {
        "verzia",
        "Autor programu",
        "nie je zodpovedný",
        "za akékoľvek škody",
        "spôsobené používaním",
        "programu.",
        "Podmienky používania:",
        "Viac informácií",
        "a nové verzie:",
        "vľavo",
        "- predchádzajúci súbor",
        "vpravo",
        "- ďalší súbor",
        "hore",
        "- zvýšiť hlasitosť",
        "dole",
        "- znížiť hlasitosť",
        "- náhodný súbor",
        "- znovu otvoriť",
        "- obrázok",
        "- prejsť na...",
        "- hlasitosť...",
        "- zapnúť/vypnúť zvuk",
        "- o 20 sekúnd dozadu",
        "- o 20 sekúnd dopredu",
        "video",
        "zvukový súbor",
        "Adresár neobsahuje žiadne súbory.",
        "Playlist neobsahuje\nžiadne súbory.\nPoužite možnosť\nPRIDAŤ pre pridanie\nsúborov do playlistu.",
        "Pridať",
        "Prehrať",
        "Späť na video",
        "Vymazať",
        "Vymazať všetko",
        "Náhodné",
        "Nastavenia",
        "Otvoriť",
        "Uložiť",
        "Ovládanie...",
        "O aplikácii...",
        "Koniec",
        "Späť",
        "Hlasitosť",
        "Prejsť na...",
        "Koniec",
        "Vybrať",
        "Všetky videá",
        "Všetky zvukové súbory",
        "Všetky",
        "Späť",
        "Zrušiť",
        "OK",
        "Chyba pri otváraní súboru",
        "Nepodporovaný typ",
        "Priečinok",
        "OK",
        "Späť",
        "Hlasitosť",
        "OK",
        "Späť",
        "bez zvuku",
        "OK",
        "Prejsť na...",
        "Hodiny:",
        "Minúty:",
        "Sekundy:",
        "Prejsť:",
        "na tento čas",
        "o tento čas ďalej",
        "o tento čas späť",
        "OK",
        "Späť",
        "Otvoriť",
        "Neboli nájdené žiadne uložené playlisty.",
        "Vymazať",
        "Späť",
        "Uložiť",
        "Názov súboru:",
        "nový",
        "OK",
        "Späť",
        "Pridať",
        "OK",
        "Späť",
        "Názov súboru:",
        "Späť",
        "Prehrávanie",
        "Poradie",
        "Grafika",
        "Screenshot",
        "Jazyk",
        "Nastavenia",
        "Späť",
        "Po skončení prehrávania:",
        "Otvoriť ďalšie",
        "Opakovať",
        "Zastaviť",
        "Po skončení zoznamu:",
        "Pokračovať od začiatku",
        "Zastaviť",
        "OK",
        "Späť",
        "Poradie prehrávania:",
        "Dopredu",
        "Dozadu",
        "Náhodné",
        "OK",
        "Späť",
        "Farba pozadia:",
        "OK",
        "Späť",
        "Uložiť do:",
        "OK",
        "Späť",
        "Jazyk:",
        "Zmeny sa prejavia až pri ďalšom spustení programu.",
        "- zobraziť čas",
        "Zadať názov"
        },
        
    /* Czech */
        
        
        {"verze",
            "Autor programu",
            "není zodpovědný",
            "za jakékoliv škody",
            "způsobené užíváním",
            "programu.",
            "Podmínky používání:",
            "Více informací",
            "a nové verze:",
            "vlevo",
            " - předchozí soubor",
            "vpravo",
            " - další soubor",
            "nahoře",
            " - zvýšit hlasitost",
            "dole",
            " - snížit hlasitost",
            " - náhodný soubor",
            " - znovu otevřít",
            " - obrázek",
            " - přejít na…",
            " - hlasitost…",
            " - zapnout/vypnout zvuk",
            " - o 20 sekund dozadu",
            " - o 20 sekund dopředu",
            "video",
            "zvukový soubor",
            "Adresář neobsahuje žádné soubory",
            "Playlist neobsahuje\nžádné soubory.\n Použijte možnost\npřidat pro přidání\nsouborů do playlistu",
            "Přidat",
            "Přehrát",
            "Zpět na video",
            "Vymazat",
            "Vymazat vše",
            "Náhodné",
            "Nastavení",
            "Otevřít",
            "Uložit",
            "Ovládání...",
            "O aplikaci…",
            "Konec",
            "Zpět",
            "Hlasitost",
            "Přejít na",
            "Konec",
            "Vybrat",
            "Všechny videa",
            "Všechny zvukové soubory",
            "Všechno",
            "Zpět",
            "Zrušit",
            "OK",
            "Chyba při otvírání souboru",
            "Nepodporovaný typ",
            "Adresář",
            "OK",
            "Zpět",
            "Hlasitost",
            "OK",
            "Zpět",
            "Bez zvuku",
            "OK",
            "Přejít na…",
            "Hodiny:",
            "Minuty:",
            "Sekundy:",
            "Přejít:",
            "na tento čas",
            "o tento čas dále",
            "o tento čas zpět",
            "OK",
            "Zpět",
            "Otevřít",
            "Nebyli nalezené žádné uložené playlisty",
            "Vymazat",
            "Zpět",
            "Uložit",
            "Název souboru:",
            "nový",
            "OK",
            "Zpět",
            "Přidat",
            "OK",
            "Zpět",
            "Název souboru:",
            "Zpět",
            "Přehrávání",
            "Pořadí",
            "Grafika",
            "Screenshot",
            "Jazyk",
            "Nastavení",
            "Zpět",
            "Po skončení přehrávání",
            "Otevřít další",
            "Opakovat",
            "Zastavit",
            "Po skončení seznamu",
            "Pokračovat od začátku",
            "Zastavit",
            "OK",
            "Zpět",
            "Pořadí přehrávání",
            "Dopředu",
            "Dozadu",
            "Náhodné",
            "OK",
            "Zpět",
            "Barva pozadí",
            "OK",
            "Zpět",
            "Uložit do:",
            "OK",
            "Zpět",
            "Jazyk:",
            "Změny se projeví až po dalším spuštění programu",
            "- zobrazit čas",
            "Zadat název"
        }
    };
    
    /**
     * Looks up a message by position in translations. The row is the "jazyk" setting (0 English, 1
     * Slovak, 2 Czech, matching the order of the language choice in showScreen) and the column is
     * id. Every row must therefore keep the same order, and a new string has to go in at the same
     * index in each row. Because it reads settings, it can only be called after initSettings.
     */
    public final String localize(int id) {
        return translations[getIntSetting("jazyk")][id];
    }
    
    /* Volume form */
    
    public final void showVolumeForm() {

    /* Construction of a form */
        
        volumeForm = new Form(localize(57));
        // Positive SCREEN command at priority 1 and BACK at priority 2; the same pattern is used
        // on every form in this class.
        volumeOkCommand = new Command(localize(58), Command.SCREEN, 1);
        volumeBackCommand = new Command(localize(59), Command.BACK, 2);
        // A MULTIPLE group with a single entry acts as a checkbox, and isSelected(0) later reads
        // it back as the mute flag.
        muteGroup = new ChoiceGroup("",ChoiceGroup.MULTIPLE);
        muteGroup.append(localize(60),null);
        muteGroup.setSelectedIndex(0,player.muted);
        // The gauge runs 0 to 10, so the player's volume is shown in steps of ten. For example, a
        // volumeLevel of 73 opens at 7, and pressing OK stores 7 * 10 = 70.
        volumeGauge = new Gauge("",true,10,player.volumeLevel / 10);
        
        volumeForm.append(volumeGauge);
        volumeForm.append(muteGroup);

        volumeForm.setCommandListener(this);
        volumeForm.addCommand(volumeOkCommand);
        volumeForm.addCommand(volumeBackCommand);
        
        display.setCurrent(volumeForm);
    }

    /* Alert */
    
    public final void showAlert(String text, Displayable returnScreen) {
        // A new Alert is built on every call. The screen to come back to is saved in
        // alertReturnScreen so that OK in commandAction can restore it.
        alert = new Alert("");
        alert.setString(text);
        alertOkCommand = new Command(localize(61), Command.SCREEN, 1);
        alert.setCommandListener(this);
        alert.addCommand(alertOkCommand);
        alertReturnScreen = returnScreen;
        display.setCurrent(alert);
    }
    
    /* Seek form */
    
    public final void showSeekForm() {

    /* Form construction */
        
        seekForm = new Form(localize(62));
        // Each field takes up to two digits and starts at "0". The three values are combined into
        // microseconds when OK is pressed.
        hoursField = new TextField(localize(63),"0",2,TextField.NUMERIC);
        minutesField = new TextField(localize(64),"0",2,TextField.NUMERIC);
        secondsField = new TextField(localize(65),"0",2,TextField.NUMERIC);
        // The order of the three entries fixes the meaning of the selected index in commandAction:
        // 0 jumps to an absolute time, 1 moves forward, 2 moves back.
        seekModeGroup = new ChoiceGroup(localize(66),ChoiceGroup.EXCLUSIVE);
        seekModeGroup.append(localize(67),null);
        seekModeGroup.append(localize(68),null);
        seekModeGroup.append(localize(69),null);

        seekForm.append(hoursField);
        seekForm.append(minutesField);
        seekForm.append(secondsField);
        seekForm.append(seekModeGroup);
        
        seekForm.setCommandListener(this);
        
        seekOkCommand = new Command(localize(70), Command.SCREEN, 1);
        seekBackCommand = new Command(localize(71), Command.BACK, 2);
        seekForm.addCommand(seekOkCommand);
        // Builds the form and its commands only; it does not change the current display.
        seekForm.addCommand(seekBackCommand);
    }
    
    /* My List */
    
    public final void showPlaylist() {
        // Builds a fresh list on every call, so entries never pile up from earlier visits.
        playlistList = new List(localize(72),List.IMPLICIT);
        
        int i = 0;
        int listed = 0;
        
        // Opening with create set to true turns a missing store into an empty one, which then
        // leads to the "no saved playlists" alert instead of an error.
        try {recordStore = MultiME.openRecordStore("vpplaylist",true,"VideoPlayer.MainCl");
        // With no filter and no comparator, the enumeration yields every record. The remove and
        // load branches of commandAction enumerate the same way so that a list position maps back
        // to a record.
        recordEnumeration = recordStore.enumerateRecords(null,null,true);
        recordEnumeration.rebuild();
        // Runs once per record, taking the next record from the enumeration each time.
        while (i < recordStore.getNumRecords()) {
            recordBuffer = recordEnumeration.nextRecord();
            inputBuffer = new ByteArrayInputStream(recordBuffer);
            input = new DataInputStream(inputBuffer);
            
            String playlistName = null;
            
            try {
            // Only the leading UTF name is read; the count and paths after it are left for the
            // load branch. A record whose name cannot be read adds nothing to the list and does
            // not raise listed.
            playlistName = input.readUTF();
            playlistList.append(playlistName,null);
            listed++;
            }
            
            catch (IOException exception) {

            }
            
            i++;
        }
        } catch (RecordStoreException e) { }
        
        try {recordStore.closeRecordStore();} catch (RecordStoreException e) {}
    
        // listed counts the names actually listed. If it is zero, an alert is shown that returns to
        // the player, and the empty list is never displayed.
        if (listed == 0) {showAlert(localize(73),player); return;}
        
        playlistList.setCommandListener(this);
        removeCommand = new Command(localize(74), Command.SCREEN, 2);
        playlistBackCommand = new Command(localize(75), Command.BACK, 3);
        playlistList.addCommand(removeCommand);
        playlistList.addCommand(playlistBackCommand);
        
        display.setCurrent(playlistList);
    }
    
    public final void showPlaylistNameForm() {
        saveForm = new Form(localize(76));
        // The field starts with the localized default name and accepts up to 40 characters of any
        // kind.
        playlistNameField = new TextField(localize(77),localize(78),40,TextField.ANY);
        saveForm.append(playlistNameField);
        saveForm.setCommandListener(this);
        saveCommand = new Command(localize(79), Command.SCREEN, 1);
        saveCancelCommand = new Command(localize(80), Command.BACK, 2);
        saveForm.addCommand(saveCommand);
        saveForm.addCommand(saveCancelCommand);
    }
    
      /* Initialization of settings */
    
    public final void initSettings() {
        // Sets the eight keys and their default string values. Every getter and setter finds
        // entries by these keys, and saveSettings writes them in this order. It must run before
        // localize, which reads "jazyk"; its default of "0" selects the English row.
        settings = new Setting[8];
        settings[0] = new Setting("prehravanie_koniecvidea", "0");
        settings[1] = new Setting("prehravanie_koniecplaylistu", "0");
        settings[2] = new Setting("poradie", "0");
        settings[3] = new Setting("jazyk", "0");
        settings[4] = new Setting("grafika_pozadie_r", "0");
        settings[5] = new Setting("grafika_pozadie_g", "0");
        settings[6] = new Setting("grafika_pozadie_b", "0");
        settings[7] = new Setting("screenshot","");
    }
    
    /**
     * Holds the bytes of the record last read or written; it is shared between the settings and
     * playlist code.
     */
    public byte[] recordBuffer = null;
    
    /* Loading of saved settings */

    public final void loadSettings() {
        
        // Opening with create set to true means that on a first run the store exists but is empty.
        try {recordStore = MultiME.openRecordStore("mlvideoudaje", true, "VideoPlayer.MainCl");
        if (MultiME.listRecordStores("VideoPlayer.MainCl").length > 0) {
            // Settings always live in record ID 1 because saveSettings recreates the store before
            // adding its single record. If that record is missing, getRecord throws a
            // RecordStoreException, which is caught, so all defaults stay in place.
            recordBuffer = recordStore.getRecord(1);
            inputBuffer = new ByteArrayInputStream(recordBuffer);
            input = new DataInputStream(inputBuffer);
            
            int i=0;
            
            // Reads at most settings.length key/value pairs. Once the data runs out, each
            // remaining readUTF throws an IOException that is swallowed, so keys absent from the
            // record keep their defaults.
            while (i < settings.length) {
                
                String setKey = null,setValue = null;
                
                try {
                      
                    setKey = input.readUTF();
                    setValue = input.readUTF();
                    // Values are matched by key rather than by position. Each stored key must be
                    // one of the eight from initSettings, or settingIndex returns -1 and the array
                    // access throws.
                    setSetting(setKey,setValue);
                }
                
                catch (IOException exception) {
                    
                }
                
                i++;
            }
        }
        } catch (RecordStoreException e) { }
        
        // close connection to record store
        try {recordStore.closeRecordStore();} catch (RecordStoreException e) {}
    }
    
    /* Saving of settings */
    
    public final void saveSettings() {
        try {
        // Deleting the whole store makes record IDs start at 1 again in the new store, which is
        // where loadSettings looks. A failure here, for example when the store does not exist yet,
        // is ignored.
        MultiME.deleteRecordStore("mlvideoudaje","VideoPlayer.MainCl");
        }
        catch (RecordStoreException e) {}
        
        try {recordStore = MultiME.openRecordStore("mlvideoudaje",true,"VideoPlayer.MainCl");
        
        // Removes any records still present, so that the single record added below is the only
        // one.
        while (recordStore.getNumRecords()>0)
            recordStore.deleteRecord(1);
        
        outputBuffer = new ByteArrayOutputStream();
        output = new DataOutputStream(outputBuffer);
        
        int i=0;
        // Writes every entry as a UTF key followed by a UTF value, all into one buffer. For
        // example, the language setting becomes the pair "jazyk" / "2".
        while (i < settings.length) {
            try {
            output.writeUTF(settings[i].key);
            output.writeUTF(settings[i].value);
            }
            catch (IOException exception) {}
            i++;
        }
        recordBuffer = outputBuffer.toByteArray();
        // All eight pairs go into one record; loadSettings reads them back from ID 1.
        recordStore.addRecord(recordBuffer,0,recordBuffer.length);
        } catch (RecordStoreException e) {}
    
        try {recordStore.closeRecordStore();} catch (RecordStoreException e) {}
    }
    
    /**
     * Linear search that returns the index of the first entry whose key equals the argument, or -1
     * when none does.
     */
    public final int settingIndex (String key) {
        int index=-1,i=0;
        while (i < settings.length) {
            if(settings[i].key.equals(key)) {
                index=i;
                break;
            }
            i++;
        }
        return index;
    }
    
    public final void setSetting (String key, String value) {
        // An unknown key gives index -1 here, and the assignment then throws
        // ArrayIndexOutOfBoundsException.
        settings[settingIndex(key)].value=value;
    }
    
    public final void setIntSetting (String key, int value) {
        // Stores the number as decimal text, for example 2 becomes "2", so getIntSetting can parse
        // it back.
        settings[settingIndex(key)].value = value + "";
    }
    
    public final String getSetting (String key) {
        return settings[settingIndex(key)].value;
    }
    
    public final int getIntSetting(String key) {
        // The stored value must be decimal text, otherwise Integer.parseInt throws
        // NumberFormatException. The three choice-based settings and "jazyk" are only ever written
        // through setIntSetting.
        return Integer.parseInt(settings[settingIndex(key)].value);
    }
    
    /* Adding the file into playlist */
    
    public final void showAddFileForm() {
        addFileForm = new Form(localize(81)); // add
        addCommand = new Command(localize(82), Command.SCREEN, 1); // ok
        addCancelCommand = new Command(localize(83), Command.BACK, 2); // back
        fileNameField = new TextField(localize(84), "", 50, TextField.ANY); // file name
        addFileForm.append(fileNameField);
        addFileForm.addCommand(addCommand);
        addFileForm.addCommand(addCancelCommand);
        addFileForm.setCommandListener(this);
        display.setCurrent(addFileForm);
    }

    /* Basic menus */
    
    public final void startApp() {
        
        // get display
        display = FakeDisplay.getDisplay(this);
        
        // initialize settings
        initSettings();
        
        // load the saved values of the settings
        loadSettings();
        
        // create settings commands
        settingsOkCommand = new Command(localize(55), Command.SCREEN, 1); // ok
        // Both commands are localized, so they are created only after loadSettings has restored
        // the chosen language.
        settingsBackCommand = new Command(localize(56), Command.BACK, 2); // back

        // create player
        player = new PlayerScreen(this, display);
        player.switchScreen("playlist");
        
        // show player
        display.setCurrent(player);
        
        // settingsForm is a single instance reused by every settings page, so its listener only
        // needs to be set once.
        settingsForm.setCommandListener(this);
    }
    
    public final void destroyApp(boolean unconditional) {
        // Closing from the host and the Exit path both end in notifyDestroyed through exit.
        exit();
    }
    
    public final void pauseApp() {

    }

    public final void commandAction(Command c, Displayable d){
        // If MultiME reports the command as handled, nothing below runs.
        if (MultiME.previewCommandAction(this,c,d)) return;
        
        // The blocks below are separate ifs, not an else chain, and each selects its screen by
        // comparing d by identity with the field holding that screen.
        if (d == alert) {
            if (c == alertOkCommand) {
                display.setCurrent(alertReturnScreen);
            }
        }
        
        if (d == volumeForm) {
            if (c == volumeOkCommand) {
                // Converts the gauge back to the player's scale, for example 6 becomes 60.
                // applyVolume then pushes the new level and mute flag to the player.
                player.volumeLevel = volumeGauge.getValue() * 10;
                player.muted = muteGroup.isSelected(0);
                player.applyVolume();
                display.setCurrent(player);
                // Playback is restarted only when player.started is set; the same rule applies to
                // both buttons of this form and of the seek form.
                if (player.started) player.startPlayback();
            }
            if (c == volumeBackCommand) {
                display.setCurrent(player);
                if (player.started) player.startPlayback();
            }
        }

        if (d == seekForm) {
            // Times are built in microseconds, and the 1000000L factor turns each product into
            // long arithmetic. Hours times 3600 fits in an int first, since two digits give at
            // most 99 * 3600 = 356400. For example, 1 h 2 m 3 s gives (3600 + 120 + 3) * 1000000 =
            // 3723000000 µs, which is past the int limit.
            if (c == seekOkCommand) {
                // media time is in microseconds; a cleared field counts as 0
                if (hoursField.getString().length() == 0) hoursField.setString("0");
                if (minutesField.getString().length() == 0) minutesField.setString("0");
                if (secondsField.getString().length() == 0) secondsField.setString("0");
                if (seekModeGroup.isSelected(0)) player.seekTo(Integer.parseInt(hoursField.getString()) * 3600 * 1000000L + Integer.parseInt(minutesField.getString()) * 60 * 1000000L + Integer.parseInt(secondsField.getString()) * 1000000L);
                // Forward mode adds the entered span to the player's current media time before
                // seeking.
                if (seekModeGroup.isSelected(1)) player.seekTo(player.player.getMediaTime() + (Integer.parseInt(hoursField.getString()) * 3600 * 1000000L + Integer.parseInt(minutesField.getString()) * 60 * 1000000L + Integer.parseInt(secondsField.getString()) * 1000000L));
                // Back mode subtracts the span from the current media time, so a span longer than
                // the elapsed time produces a negative target.
                if (seekModeGroup.isSelected(2)) player.seekTo(player.player.getMediaTime() - (Integer.parseInt(hoursField.getString()) * 3600 * 1000000L + Integer.parseInt(minutesField.getString()) * 60 * 1000000L + Integer.parseInt(secondsField.getString()) * 1000000L));
                display.setCurrent(player);
                if (player.started) player.startPlayback();
            }
            if (c == seekBackCommand) {
                display.setCurrent(player);
                if (player.started) player.startPlayback();
            }
        }

        if (d == addFileForm) {
            
            // Cancel
            if (c == addCancelCommand) {
                display.setCurrent(player);
            }
            
            if (c == addCommand && player.playlistCount < player.playlist.length) {
                // add the file specified in the form to the playlist
                player.playlist[player.playlistCount] = new MediaItem(fileNameField.getString(),player);
                player.playlistCount++;
                player.currentIndex = player.playlistCount-1;
                
                // show player
                display.setCurrent(player);
            }
        }
        
        /* Loading my list */
        if (d == playlistList) {
            if (c == playlistBackCommand) {
                display.setCurrent(player);
            }
            
            else if (c == removeCommand) {
                try {
                    recordStore = MultiME.openRecordStore("vpplaylist",true,"VideoPlayer.MainCl");
                    recordEnumeration = recordStore.enumerateRecords(null,null,true);
                    recordEnumeration.rebuild();
                    int i=0,currentRecord=0;
                    // Steps the enumeration selectedIndex + 1 times to turn the list position into
                    // a record ID. For example, selecting the third entry (index 2) calls
                    // nextRecordId three times and keeps the last ID.
                    while (i <= playlistList.getSelectedIndex()) {
                        currentRecord=recordEnumeration.nextRecordId();
                        i++;
                    }
                    recordStore.deleteRecord(currentRecord);
                } catch (RecordStoreException e) {}
                try {recordStore.closeRecordStore();} catch (RecordStoreException e) {}
                display.setCurrent(player);
                // The position is read from the old list before showPlaylist replaces playlistList
                // with a freshly built one.
                int selectedIndex = playlistList.getSelectedIndex();
                showPlaylist();
                // Keeps the cursor on a valid entry. For example, with three playlists and the
                // last one (index 2) removed, the new list has size 2 and the position is clamped
                // to 1. If the list is now empty, the position becomes -1 and no selection is
                // made.
                if (selectedIndex > playlistList.size()-1)
                    selectedIndex = playlistList.size()-1;
                if (selectedIndex >= 0)
                    playlistList.setSelectedIndex(selectedIndex, true);
            }
            
            else {
                // Any other command on this IMPLICIT list, such as its select action, loads the
                // chosen playlist. The count is cleared first and only set after every path has
                // been read, so a read that fails partway leaves the player with an empty
                // playlist.
                player.playlistCount = 0;
                
                try {recordStore = MultiME.openRecordStore("vpplaylist",true,"VideoPlayer.MainCl");
                
                recordEnumeration = recordStore.enumerateRecords(null,null,true);
                recordEnumeration.rebuild();
                
                int i=0,currentRecord=0;
                
                // Finds the chosen record's ID by stepping the enumeration, in the same way as the
                // remove branch.
                while (i <= playlistList.getSelectedIndex()) {
                    currentRecord=recordEnumeration.nextRecordId();
                    i++;
                }
                
                byte[] record = recordStore.getRecord(currentRecord);
                
                inputBuffer = new ByteArrayInputStream(record);
                input = new DataInputStream(inputBuffer);
                
                try {
                    
                    // skip the playlist name
                    input.readUTF();
                    // The record layout is the one written by the save branch: a UTF name, which
                    // is skipped, then an int count, then that many UTF paths.
                    int newCount = input.readInt();
                    i=0;
                    while (i < newCount) {
                        player.playlist[i] = new MediaItem(input.readUTF(),player);
                        
                        i++;
                    }
                    player.playlistCount = newCount;
                }
                
                catch (IOException exception) {
                    
                }
                
                // Points at the first item only when something was loaded, leaving currentIndex
                // alone for an empty playlist.
                if (player.playlistCount > 0)
                    player.currentIndex = 0;
                    
                // Refreshes the player's scroll state and redraws it before showing it, so the new
                // list is visible at once.
                player.updateScroll();
                player.repaint();
                display.setCurrent(player);
                } catch (RecordStoreException e) { }
                // close connection to record store
                try {recordStore.closeRecordStore();} catch (RecordStoreException e) {}
            }
        }
        
        /* Save my list */
        if (d == saveForm) {
            if (c == saveCommand) {
                String saveError = null;
                // Every save appends a new record, so saving twice under the same name produces
                // two entries in the playlist list.
                try {recordStore = MultiME.openRecordStore("vpplaylist",true,"VideoPlayer.MainCl");
                
                outputBuffer = new ByteArrayOutputStream();
                output = new DataOutputStream(outputBuffer);
                try {
                    output.writeUTF(playlistNameField.getString());
                    // The count is written ahead of the paths so that the loader knows how many
                    // UTF strings follow.
                    output.writeInt(player.playlistCount);
                    
                    int i=0;
                    while (i < player.playlistCount) {
                        output.writeUTF(player.playlist[i].path);
                        i++;
                    }
                }
                catch (IOException exception) {}
                recordBuffer = outputBuffer.toByteArray();
                recordStore.addRecord(recordBuffer,0,recordBuffer.length);
            } catch (RecordStoreException e) { saveError = e.toString(); }
            
                // close connection to record store
                try {recordStore.closeRecordStore();} catch (RecordStoreException e) {}
                
                // exit form, telling why when the playlist was not saved
                display.setCurrent(player);
                if (saveError != null) showAlert(saveError, player);
            }
            
            if (c == saveCancelCommand) {
                display.setCurrent(player);
            }
        }

        // The menu's Back command and entry 0 both return to the player; entries 1 to 5 open the
        // settings page with the matching key.
        if (d == menuList) {
            if (c == menuBackCommand) {
                display.setCurrent(player);
            } else
                switch (menuList.getSelectedIndex()) {

                    case 0: // Back
                        display.setCurrent(player);
                        break;

                    case 1: // Playing
                        showScreen("prehravanie");
                        break;

                    case 2: // Play order
                        showScreen("poradie");
                        break;

                    case 3: // Graphics
                        showScreen("grafika");
                        break;

                    case 4: // Screenshots
                        showScreen("screenshot");
                        break;

                    case 5: // Language
                        showScreen("jazyk");
                        break;

                    default:
                        break;
                }
        }

        // This is checked no matter what d is, because only settingsForm carries these commands.
        // The OK and Back fields are replaced with new instances every time showScreen builds a
        // page.
        if (c == settingsOkCommand) {

            if (currentScreen=="prehravanie") {
                // Stores the selected positions as numbers, for example "Repeat file" (index 1)
                // becomes "1". showScreen uses them later to restore the selection.
                setIntSetting("prehravanie_koniecvidea",choiceGroup.getSelectedIndex());
                setIntSetting("prehravanie_koniecplaylistu",endOfPlaylistGroup.getSelectedIndex());
            }

            if (currentScreen=="poradie")
                setIntSetting("poradie",choiceGroup.getSelectedIndex());

            if (currentScreen=="grafika") {
                // The r, g and b texts are stored exactly as typed in the numeric fields, and
                // showScreen feeds them back through getSetting.
                setSetting("grafika_pozadie_r",entryField.getString());
                setSetting("grafika_pozadie_g",greenField.getString());
                setSetting("grafika_pozadie_b",blueField.getString());
            }

            if (currentScreen=="screenshot")
                setSetting("screenshot",entryField.getString());

            if (currentScreen=="jazyk") {
                setIntSetting("jazyk",choiceGroup.getSelectedIndex());
            }
            
            // exit form and save the settings
            showScreen("menu");
            // After returning to the menu, all eight settings are written to the store, not just
            // the ones on this page.
            saveSettings();
        }

        // Leaves the page without copying anything from its controls into settings.
        if (c == settingsBackCommand)
            // exit form
            showScreen("menu");
    }
    
    /* Settings menu */
     
    public final void showMenu() {
        // The order of these six entries must match the case numbers in commandAction's menu
        // switch.
        menuItems = new String[]{localize(85), localize(86), localize(87), localize(88), localize(89), localize(90) };
        menuList = new List(localize(91),List.IMPLICIT, menuItems, null);
        menuBackCommand = new Command(localize(92), Command.BACK, 1); // back
        menuList.addCommand(menuBackCommand);
        menuList.setCommandListener(this);
    }

    /* Settings form */
    
    public final void showScreen(String s) {
        
        // Clears the shared form and detaches the previous page's commands before the new page is
        // built, so items and commands from earlier pages do not pile up.
        settingsForm.deleteAll();
        settingsForm.removeCommand(settingsOkCommand);
        settingsForm.removeCommand(settingsBackCommand);
        currentScreen = s;

        if (currentScreen=="prehravanie") {

            // playing
            choiceGroup = new ChoiceGroup(localize(93),ChoiceGroup.EXCLUSIVE);
            choiceGroup.append(localize(94),null);
            choiceGroup.append(localize(95),null);
            choiceGroup.append(localize(96),null);
            // The stored value came from getSelectedIndex on a group with the same three entries,
            // so it stays between 0 and 2.
            choiceGroup.setSelectedIndex(getIntSetting("prehravanie_koniecvidea"),true);
            
            endOfPlaylistGroup = new ChoiceGroup(localize(97),ChoiceGroup.EXCLUSIVE);
            endOfPlaylistGroup.append(localize(98),null);
            endOfPlaylistGroup.append(localize(99),null);
            endOfPlaylistGroup.setSelectedIndex(getIntSetting("prehravanie_koniecplaylistu"),true);
            
            settingsForm.append(choiceGroup);
            settingsForm.append(endOfPlaylistGroup);
            settingsOkCommand = new Command(localize(100), Command.SCREEN, 1); // ok
            settingsBackCommand = new Command(localize(101), Command.BACK, 2); // back
            settingsForm.addCommand(settingsOkCommand);
            settingsForm.addCommand(settingsBackCommand);
            display.setCurrent(settingsForm);
        }

        if (currentScreen=="poradie") {
            choiceGroup = new ChoiceGroup(localize(102),ChoiceGroup.EXCLUSIVE);
            choiceGroup.append(localize(103),null);
            choiceGroup.append(localize(104),null);
            choiceGroup.append(localize(105),null);
            choiceGroup.setSelectedIndex(getIntSetting("poradie"),true);
            settingsForm.append(choiceGroup);
            settingsOkCommand = new Command(localize(106), Command.SCREEN, 1); // ok
            settingsBackCommand = new Command(localize(107), Command.BACK, 2); // back
            settingsForm.addCommand(settingsOkCommand);
            settingsForm.addCommand(settingsBackCommand);
            display.setCurrent(settingsForm);
        }

        if (currentScreen=="grafika") {
            // Each colour component takes up to three digits, and the field starts at its stored
            // value.
            entryField = new TextField("r:",getSetting("grafika_pozadie_r"),3,TextField.NUMERIC);
            greenField = new TextField("g:",getSetting("grafika_pozadie_g"),3,TextField.NUMERIC);
            blueField = new TextField("b:",getSetting("grafika_pozadie_b"),3,TextField.NUMERIC);
            settingsForm.append(localize(108));
            settingsForm.append(entryField);
            settingsForm.append(greenField);
            settingsForm.append(blueField);
            settingsOkCommand = new Command(localize(109), Command.SCREEN, 1); // ok
            settingsBackCommand = new Command(localize(110), Command.BACK, 2); // back
            settingsForm.addCommand(settingsOkCommand);
            settingsForm.addCommand(settingsBackCommand);
            display.setCurrent(settingsForm);
        }

        if (currentScreen=="screenshot") {
            // The save location is free text of up to 128 characters; its default is an empty
            // string.
            entryField = new TextField(localize(111),getSetting("screenshot"),128,TextField.ANY);
            settingsForm.append(entryField);
            settingsOkCommand = new Command(localize(112), Command.SCREEN, 1); // ok
            settingsBackCommand = new Command(localize(113), Command.BACK, 2); // back
            settingsForm.addCommand(settingsOkCommand);
            settingsForm.addCommand(settingsBackCommand);
            display.setCurrent(settingsForm);
        }

        if (currentScreen=="jazyk") {
            // The entries are listed in the same order as the rows of translations, so the
            // selected index can be used directly as the "jazyk" value.
            choiceGroup = new ChoiceGroup(localize(114),ChoiceGroup.EXCLUSIVE,new String[]{"English","sloven\u010dina","\u010de\u0161tina"},null);
            choiceGroup.setSelectedIndex(getIntSetting("jazyk"),true);
            settingsForm.append(choiceGroup);
            settingsForm.append(localize(115));
            // This page uses fixed labels instead of localize.
            settingsOkCommand = new Command("OK", Command.SCREEN, 1); // ok
            settingsBackCommand = new Command("Sp\u00e4\u0165", Command.BACK, 2); // back
            settingsForm.addCommand(settingsOkCommand);
            settingsForm.addCommand(settingsBackCommand);
            display.setCurrent(settingsForm);
        }

        // Needs menuList to have been built by showMenu; this branch builds nothing and only
        // switches the display.
        if (currentScreen=="menu") {
            display.setCurrent(menuList);
        }
    }

    /**
     * Tells the host the MIDlet has finished; both destroyApp and any caller of exit end here.
     */
    public final void exit() {
        // a player paused behind the playlist is released, then exit
        if (player != null) player.closePlayer();
        notifyDestroyed();
    }
    
    static {
        // Reports this class to MultiME as soon as the class is loaded.
        MultiME.classLoaded("VideoPlayer.MainCl");
    }
    
    /**
     * Sends MultiME the same class-loaded notice as the static initializer, but on demand.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("VideoPlayer.MainCl");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
}
