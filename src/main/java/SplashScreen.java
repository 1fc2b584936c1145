/*
 * Starts the application, then alternates between menu and game. update opens and seeds the record
 * store, loads the text and font while paint shows a progress bar, and then shows the logo. After
 * that it repeats AuxScreen runs: a result of 0 starts a SceneryScreen and then returns to the
 * main menu, and any other result ends the loop. loadStage decides what paint draws and whether
 * the key handlers act.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

    public final class SplashScreen extends Screen {

        public static AuxScreen auxScreen;
        /**
         * Loading progress read by paint: loadedSteps counts advanceLoad calls out of totalSteps,
         * and initStorage sets both.
         */
        public static int totalSteps;
        public static int loadedSteps;
        /**
         * Level index and score shared with the menu and the game; the menu's continue option
         * fills them from the record store.
         */
        public static int level;
        public static int score;

        private static Sprite splashImage;

        /**
         * 2 while loading (progress bar), 1 once the logo has loaded (logo page), 0 before
         * loadAssets.
         */
        private int loadStage;
        private SceneryScreen gameScreen;
        private boolean finished;
        /**
         * Whether the menu is shown instead of the title page; AuxScreen sets it on the first key
         * press.
         */
        public static boolean menuActive;


        public final void update() throws Exception {

            running = true;
            //Inicializa el archivo RecordStorage 
            initStorage();
            loadAssets();
            running = false;
            auxScreen = new AuxScreen();

            running = false;
            menuActive = false;

            // The first run opens the audio dialog; confirming it turns that run into the main
            // menu, so its result comes from the menu.
            int menuMode = 6; //Default menu mode
            do{
                // finished is cleared at the start of each pass, so only the run's result decides
                // whether the loop ends.
                this.finished = false;
                running = false;
                Clock.beginFrame();
                int auxScreenOption = auxScreen.runMode(menuMode);
                running = true;

                // 0 means new game or continue, and after the game the next run opens the main
                // menu directly. If creating or running the game throws, the error is printed and
                // menuMode stays unchanged.
                switch (auxScreenOption){
                    case 0:
                        try{
                            Clock.stopAll();
                            running = false;
                            this.gameScreen = new SceneryScreen();

                            gameScreen.execute();
                            gameScreen.release();
                            this.gameScreen = null;
                            menuMode = 0;
                            System.gc();
                            break;
                        }catch (Exception e){
                            System.out.println("Error Game creando scenery " + e);
                            e.printStackTrace();
                            break;
                        }

                    default: //Salida
                        this.finished = true;
                }
                running = true;
                Clock.sleep(100);
            }while (!this.finished);

            unloadSplash();

        }


    /**
     * Each advanceLoad adds one progress step, and the three calls match totalSteps 3. If any step
     * throws, loadStage stays 2 and paint keeps showing the bar.
     */
    public final void loadAssets() {
        try {
            this.loadStage = 2;

            Text.load("textos.str");

            //Cargar fuente
            Text.loadFont("fuente");
            advanceLoad();

            //Selecciona la fuente a usar
            Text.useFont("fuente");
            advanceLoad();

            //Carga sprite imagen splash
            advanceLoad();
            splashImage = new Sprite("logo");

            this.loadStage = 1;

        } catch (Exception e) {
            System.out.println("Error load game " + e);
            e.printStackTrace();

        }
    }

    /**
     * Counts a finished loading step; the one-second Clock.sleep keeps each stage visible on the
     * bar.
     */
    public final void advanceLoad() {
        System.gc();
        ++loadedSteps;
        pause();
        Clock.sleep(1000L);
    }

    /**
     * When the store holds no records, creates record 0 for the level and record 1 for the score,
     * each holding "0" as text, which the continue option reads later.
     */
    public final void initStorage() {
        loadedSteps = 0;
        totalSteps = 3;

        try {
            RecordStorage.open();
            if(RecordStorage.count() == 0) {
                RecordStorage.append("".getBytes());
                RecordStorage.write(0, Integer.toString(0).getBytes());
                level = 0;
                score = 0;

                RecordStorage.append("".getBytes());
                RecordStorage.write(1, Integer.toString(score).getBytes());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void unloadSplash() {
        Text.releaseFont("fuente");
        splashImage = null;


    }

    /**
     * Draws the loading bar without level lines while loading, and the centred logo on white
     * afterwards; with loadStage 0 nothing is drawn.
     */
    public final void paint(Graphics graphics, boolean windowDirty) {


        if(this.loadStage == 2) {
            AuxScreen.drawProgress(graphics, loadedSteps, totalSteps, false);
        } else {
            if(this.loadStage == 1) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, ScreenHost.width, ScreenHost.height);
                splashImage.draw(graphics, 0, ScreenHost.centerX, ScreenHost.centerY,
                        3, 0);
            }

        }
    }

    /**
     * After loading, the confirm, star or menu key, or any game code other than 1 to 4 and 9, sets
     * finished.
     */
    public final void keyPressed(int key, int game_key_code) {
        if(this.loadStage != 2) {

            switch (key){

                case -7:// Tecla ok
                    this.finished = true;
                    break;
                case Canvas.KEY_STAR: // Tecla *
                case -6: // Tecla menu
                    this.finished = true;
                    break;

            }

            switch (game_key_code){
                case 1:
                case 2:
                case 3:
                case 4:
                case 9:
                    return;
                default:
                    this.finished = true;
            }
        }

    }

        /**
         * After loading, releasing the menu, star or confirm key also sets finished.
         */
        public final void keyReleased(int key, int game_key_code) {
            if(this.loadStage != 2) {



                switch (key){
                    case -6:
                    case Canvas.KEY_STAR:
                        this.finished = true;
                        return;
                    case -7:
                        this.finished = true;
                    default:
                        break;
                }
            }
        }
    }
