/*
 * Runs one modal screen chosen by a mode number and hands a result back to the caller. The modes
 * are the wrapping main menu with its title page, scrolling instruction, credit or objective text,
 * and two-choice dialogs. runMode and runWithText store the mode, call execute and then return
 * selectedIndex. update loads the shared sprites, lays out the screen with setupMode and loops
 * frame by frame through updateMode until a key handler sets exitRequested. keyPressed and
 * keyReleased change the mode, cursor, scroll direction and keyHeld, which updateMode and paint
 * read on later frames; results include 0 to start a game, 5 or 9 to leave, and 14 or 15 from a
 * confirmation dialog.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

    public final class AuxScreen extends Screen {


        /**
         * Text id shown in mode 7; it is static, so the value stored by runWithText stays for
         * later runs.
         */
        private static int textId;
        /**
         * Dialog choice in modes 5, 6 and 8. It holds 14 or 15, which are also the text ids drawn
         * for the two choices and the value that modes 5 and 8 return.
         */
        private int cursor;
        /**
         * Text id of the question line drawn above a dialog's two choices.
         */
        private int questionId;
        /**
         * Pending movement: 0 when idle, 1 or 2 when set by the direction keys. In the menu it
         * stays set until moveSelector finishes a row step; for text it stays set until a scroll
         * limit is reached.
         */
        private int scrollDir;
        /**
         * Current mode number (see runMode); key handlers change it while a run is in progress.
         */
        private int screenMode;
        /**
         * Frames since update started, wrapped to 0 past 50000; the title prompt blink is driven
         * by it.
         */
        private int frameCounter;
        private boolean blinkOn = true;

        // ----------------- Sprites / imágenes -----------------
        private static Sprite  panelImage;      // Panel de fondo de menú
        private static Sprite  titleImage;      // Imagen de título principal
        private static Sprite  selectorSprite;  // Sprite del cursor/selector
        public static Sprite  symbolsSprite;    // Símbolos de interfaz (flechas, etc.)

        // ----------------- Dimensiones y layout -----------------
        private static int panelWidth, panelHeight;         // Tamaño del panel de menú
        private static int halfPanelWidth, halfPanelHeight; // Mitades útiles para centrar
        private int panelY;                                 // Y donde comienza el panel de texto
        private int textWidth;                              // Ancho disponible para el texto
        private int textHeight;                             // Alto disponible para el texto
        private int paddingX, paddingY;                     // Márgenes del panel de texto
        private int itemY;                                  // Posición Y para elementos de opciones
        private int secondItemY;                            // Posición Y del segundo elemento
        private int lineHeight;                             // Alto de línea tipográfica actual

       
        private int firstOption;     // Índice de la primera opción válida
        private int visibleCount;    // Número de opciones visibles a la vez
        private int selectedIndex;   // Opción seleccionada
        private int previousIndex;   // Opción seleccionada al confirmar
        private int scrollOffset;    // Offset para scroll de menú
        private int scrollPixels;    // Pixeles acumulados de scroll
        private int scrollSpeed;     // Velocidad de scroll de contenido
        private int rowHeight;       // Alto de cada fila de opción
        private int arrowOffset;     // Offset de la flecha animada
        private int arrowDir;        // Dirección de la animación de flecha
        private int visibleRows;     // Filas visibles en el menú
        private int contentHeight;   // Altura total del contenido scrollable
        private int scrollPos;       // Posición actual del scroll de contenido
        private int animFrame;       // Frame actual de animación del selector

        /**
         * Selector animation frames indexed by animFrame: four frames of 0, then frames 1 to 4 and
         * back to 1, so the cursor rests between pulses.
         */
        private byte[] frameSequence = {0, 0, 0, 0, 1, 2, 3, 4, 2, 1};


        /**
         * Set by key handlers to end the loop in update.
         */
        private boolean exitRequested;
        /**
         * True between a key press and its release; text content scrolls only while it is true.
         */
        private boolean keyHeld;

        private boolean canScrollUp;   // false cuando el scroll llega al final del contenido
        private boolean canScrollDown; // false cuando el scroll está al inicio del contenido
        private int listY;             // Posición Y del inicio de la lista
        private int listHeight;        // Alto total del área de la lista






        

        /**
         * An exception from execute is printed, and the current selectedIndex is still returned.
         */
        public final int runMode(int mode) {
            try{
                this.screenMode = mode;
                // mode0=menu inicial,
                // mode1=instrucciones,
                // mode2=creditos,
                // mode4=menu in game,
                // mode5=confirmar salir,
                // mode6=audio on/off,
                // mode7=objetivo,
                // mode8=confirmar nueva partida

                execute();
            }catch (Exception e){
                System.out.println("Error start auxScreen " + e);
            }
            return selectedIndex;
        }

        /**
         * Same as runMode, but first stores the text id used by mode 7.
         */
        public final int runWithText(int mode, int textIndex){
            try{
                textId = textIndex;
                this.screenMode = mode;
                execute();
            }catch (Exception e){
                System.out.println("Error start auxScreen " + e);
                e.printStackTrace();
            }
            return selectedIndex;
        }

        public AuxScreen(){

        }

        /**
         * Resources and layout are prepared before the first frame, because setupMode reads the
         * panel size and paint draws the sprites. Each pass advances frame-based state with
         * updateMode while the pause and Clock calls pace the frame. An exception inside a frame
         * is printed and the loop goes on. Only exitRequested ends the loop, after which the
         * sprites are released.
         */
        public final void update() throws Exception {
            loadResources();
            setupMode(this.screenMode);
            this.exitRequested = false;
            running = true;
            do{
                try {
                    frameCounter++;

                    // The blink only tests frameCounter % 10, so restarting at 0 just shifts its
                    // phase.
                    if(frameCounter > 50000){
                        frameCounter = 0;
                    }
                    Clock.beginFrame();
                    updateMode();
                    pause();
                    Clock.endFrame();
                    Clock.sleep(100);
                }catch (Exception e){
                    System.out.println("Error " + e);
                }
            }while (!exitRequested);
            running = false;
            releaseResources();
        }

        // Carga de recursos / imágenes /sprites
        public final void loadResources(){
            // Each sprite is loaded only while its static field is null, so repeated runs reuse it
            // until releaseResources clears it. The title image is skipped in modes 5 and 8. A
            // load failure is printed and leaves that field null.
            try{
                if(panelImage == null){
                    panelImage = new Sprite("panel");
                }
                if(selectorSprite == null){
                    selectorSprite = new Sprite("selector.ibs");
                }
                if(symbolsSprite == null){
                    symbolsSprite = new Sprite("simbolosSistema.ibs");
                }
                if(this.screenMode != 8 && this.screenMode != 5){
                    if(titleImage == null)
                        titleImage = new Sprite("titulo");
                }
            }catch (Exception e){
                System.out.println("Error load game " + e);
            }
        }


        /**
         * Puts the main menu back in its starting state: six options from index 0 with the first
         * one selected, no pending movement and a four-row window centred on the screen. Because
         * selectedIndex is set to 0 here, any value a key handler stored just before calling this
         * is overwritten.
         */
        private void resetSelection(){
            //Initializing menu bounds
            selectedIndex = 0;
            firstOption = 0;
            visibleCount = 6;   //Maximo 6 opciones visibles

            //Movements and animations

            previousIndex = 0;
            scrollPixels = 0;
            // A row step ends at the first multiple of rowHeight, so with rowHeight 16 and speed 4
            // each step takes four frames.
            scrollSpeed = 4;
            animFrame = 0;
            visibleRows = 4;
            // lineHeight must already have been set by setupMode, since both listHeight and listY
            // are derived from it.
            listHeight = lineHeight * visibleRows;

            //Main menu
            listY = ScreenHost.centerY - (listHeight / 2);
            scrollDir = 0;
        }

        /**
         * Called from setupMode for mode 0: starts the looping menu track and resets the menu
         * state.
         */
        private void openMenu(){
            Clock.playTrack("menu", true);
            resetSelection();
        }

        /**
         * Lays out the screen for the mode and resets that mode's own state. Panel metrics come
         * from frame 0 of panelImage, so loadResources must run first. textHeight, the visible
         * text window, is then replaced by a line count that depends on screen height: 5 lines
         * below 127 pixels, 10 up to 300 and 13 above, with panelY centring it. Example:
         * lineHeight 12 on a 320-pixel screen with centerY 160 gives textHeight 156 and panelY 82.
         */
        public final void setupMode(int mode)throws Exception {
            panelWidth = panelImage.frameWidth(0);
            panelHeight = panelImage.frameHeight(0);
            halfPanelWidth = panelWidth / 2;
            halfPanelHeight = panelHeight / 2;

            lineHeight = Text.lineHeight();
            paddingX = 5;
            paddingY = 4;
            panelY = (ScreenHost.centerY - halfPanelHeight);
            textWidth = (panelWidth - (paddingX * 2));
            textHeight = (panelHeight - (paddingY * 2));

            //submenu items
            itemY = ScreenHost.centerY;
            // The first dialog choice sits at the vertical centre and the second one line plus 5
            // pixels below it.
            secondItemY = itemY + 5 + lineHeight;

            //main menu
            lineHeight = Text.lineHeight();
            if (ScreenHost.height <= 300){
                textHeight = lineHeight * 10;
                panelY = (ScreenHost.centerY - (textHeight / 2));
            }else{
                textHeight = lineHeight * 13;
                panelY = (ScreenHost.centerY - (textHeight / 2));
            }
            // This test runs after the branch above, so on very short screens it overrides the
            // 10-line value; the window is also pushed down by one line.
            if (ScreenHost.height < 127){
                textHeight = lineHeight * 5;
                panelY = (lineHeight + (ScreenHost.centerY - (textHeight / 2)));
            }

            screenMode = mode;
            // contentHeight is the height of the wrapped text, measured with the same textWidth
            // that paint uses, so the scroll limits match what is drawn.
            switch (screenMode){
                case 0:     // Menú principal
                    openMenu();
                    break;

                case 1: // Instrucciones
                    contentHeight = Text.heightOf(Text.wrap(Text.getText(12), textWidth));
                    scrollPos = 0;
                    scrollDir = 2;
                    scrollSpeed = 2;
                    break;

                case 2: // Créditos
                    contentHeight = Text.heightOf(Text.wrap(Text.getText(11), textWidth));
                    scrollPos = 0;
                case 4: // Pausa
                    break;

                case 5:  // Confirmar salida
                    // Dialogs open with the selector on choice 14; questionId picks the question
                    // text.
                    cursor = 14;
                    questionId = 17;
                    break;

                case 6:  // Audio on/off desde opciones
                    cursor = 14;
                    questionId = 16;
                    break;

                case 7:  // Información de nivel
                    // Uses the text id stored by runWithText.
                    contentHeight = Text.heightOf(Text.wrap(Text.getText(textId), textWidth));
                    scrollPos = 0;
                    scrollSpeed = 2;
                    scrollDir = 0;
                     break;
                case 8:  // Confirmar nueva partida
                    cursor = 14;
                    questionId = 27;
                    break;
            }
        }

        /*
         * Libera recursos al salir
         */
        public final void releaseResources(){
            // Drops three of the static sprite references so the next run reloads them;
            // symbolsSprite is kept.
            if (panelImage != null){
                panelImage = null;
            }
            if (titleImage != null){
                titleImage = null;
            }

            if (selectorSprite != null){
                selectorSprite = null;
            }

        }

        /**
         * Moves the text one step per frame while a key is held, in the direction held in
         * scrollDir. Direction 1 raises scrollPos up to contentHeight - textHeight/2, so the last
         * half window of text stays on screen; direction 2 lowers it to 0. Reaching a limit clears
         * scrollDir. Example: contentHeight 300 and textHeight 156 give a limit of 222, and
         * scrollPos 221 with speed 2 clamps to 222 and stops.
         */
        private void scrollContent(){
						canScrollUp = true;
						canScrollDown = true;
            if (keyHeld){
                if (scrollDir == 1){
                    scrollPos += scrollSpeed;
                    if(scrollPos > (contentHeight - (textHeight / 2))){
                        scrollPos = (contentHeight - (textHeight / 2));
                        scrollDir = 0;
                    }
                }else if(scrollDir == 2){
                    scrollPos -= scrollSpeed;
                    if(scrollPos < 0){
                        scrollPos =0;
                        scrollDir = 0;
                    }
                }
            }
						// Both flags are recomputed every frame from the final position:
						// canScrollUp is false at the end limit and canScrollDown is false at 0.
						// paint reads them for the arrow marks.
						if (scrollPos == contentHeight - (textHeight / 2))canScrollUp = false;
						if (scrollPos == 0)canScrollDown = false;
        }

        /**
         * Animates one row step of the main menu. Each frame moves scrollPixels by scrollSpeed,
         * down for direction 2 and up for 1. When it reaches a multiple of rowHeight, the
         * selection moves by one, wrapping within firstOption to firstOption + visibleCount - 1,
         * and the movement ends. Example: speed 4 and rowHeight 16 give -4, -8, -12, -16, and at
         * -16 a selectedIndex of 5 wraps to 0.
         */
        private void moveSelector(){
            // para menu principal
            if (scrollDir == 2) {
                scrollPixels -= scrollSpeed;
                if(scrollPixels % rowHeight == 0){
                    selectedIndex++;
                    if(selectedIndex >= firstOption +  visibleCount){
                        selectedIndex = firstOption;
                    }
                    scrollDir = 0;
                    scrollPixels = 0;
                    return;
                }
            }else if (scrollDir == 1){
                scrollPixels += scrollSpeed;
                if ((scrollPixels  % rowHeight) == 0){
                    selectedIndex--;
                    if(selectedIndex < firstOption){
                        selectedIndex = firstOption + visibleCount - 1;
                    }
                    scrollDir = 0;
                    scrollPixels = 0;
                }
            }
        }

        /**
         * Only the modes that move are animated here: the menu selector and the scrolling text.
         * Mode 7 scrolls only when its text is taller than the window; the other modes change only
         * through key handlers.
         */
        public final void updateMode(){
            switch (screenMode){
                case 0: // menu principal
                    moveSelector();
                    break;
                case 1: // Instrucciones
                    scrollContent();
                    break;
                case 2: // Créditos
                    scrollContent();
                    break;
                case 7:
                    if(contentHeight > textHeight)
                        scrollContent();
                    break;
            }
        }


        /**
         * Adds delta to value and clamps the sum to 0..255; for example, (250, 10) gives 255 and
         * (5, -10) gives 0.
         */
        public static final int clampTo255(int value, int delta) {
                return value + delta > 255?255:(delta + value < 0?0:value + delta);
            }


        /**
         * Paints a full loading screen: a background fill, message lines, the panel sprite, and a
         * progress bar of total equal segments with steps of them filled. With more set, the lines
         * are the difficulty message, the level's position within the current difficulty and text
         * 9; without it, only text 9 sits above a bar near the centre. Text errors are swallowed
         * so that the bar is still drawn.
         */
        public static final void drawProgress(Graphics g, int steps, int total, boolean more) {
            int rectColor = 14536377;

            //Limpiar pantalla
            g.setColor(rectColor);
            g.fillRect(0, 0, ScreenHost.width, ScreenHost.height);

            // Guards the division below: a total of 0 or less is treated as one segment.
            if(total <= 0){
                total = 1;
            }
            // The bar spans about four fifths of the width, rounded down to whole segments.
            // Example: width 240 and total 3 give 64-pixel segments and a 192-pixel bar starting
            // at centerX - 96, with 128 pixels filled for steps 2.
            int segmentWidth = (ScreenHost.width - (ScreenHost.width / 5)) / total;
            int barWidth = total * segmentWidth;
            int filledWidth = segmentWidth * steps;

            int hLine = Text.lineHeight();

            // bloque de texto centrado
            int blockY = ScreenHost.centerY - (3 * hLine);

            // X de la barra
            int barX = ScreenHost.centerX - (barWidth) / 2;


            // Six lines below the top of the text block, under the three text rows that are spaced
            // two lines apart.
            int barY = blockY + (6 * hLine);

            // Id de mensaje según dificultad

            int textoSelect =
                    19 + SceneryScreen.difficulty;

            // Sums the level counts of all lower difficulties.
            int previousSum = 0;
            for(int level = 0; level < SceneryScreen.difficulty; ++level) {
                previousSum += SceneryScreen.levelsPerTier[level];
            }

            // Turns the level index into a 1-based position within the current difficulty by
            // subtracting the levelsPerTier entries of lower difficulties. Example: difficulty 1,
            // levelsPerTier[0] 2 and level 3 give "2 / 3", levelsPerTier[1] being 3.
            int current = SplashScreen.level - previousSum + 1;

            // Number of levels in the current difficulty, shown after the slash.
            byte levelTotal = SceneryScreen.levelsPerTier[SceneryScreen.difficulty];

            try {
                if(more){
                    String word = Text.wrap(Text.getText(textoSelect), ScreenHost.width - 10);
                    Text.drawString(g, ScreenHost.centerX , blockY, 17, word);
                    Text.drawString(g,
                            ScreenHost.centerX ,
                            blockY + (2 * hLine),
                            17,
                            current + " / " + levelTotal);
                    Text.drawString(g, ScreenHost.centerX, blockY + (4 * hLine), 17,
                            Text.wrap(Text.getText(9), ScreenHost.width - 10));

                }else{
                    // Without the level lines, the message and the bar move to one line above and
                    // one line below the centre.
                    blockY = ScreenHost.centerY - hLine;
                    barY = ScreenHost.centerY + hLine;
                    Text.drawString(g, ScreenHost.centerX, blockY, 17,
                            Text.wrap(Text.getText(9), ScreenHost.width - 10));
                }

            }catch (Exception e){

            }


            // The panel sprite is drawn after the text, at the screen centre; it stays null until
            // an AuxScreen has loaded it.
            if (panelImage != null)
                panelImage.draw(g, 0,
                        ScreenHost.centerX,
                        ScreenHost.centerY, 3, 0);

            // Borde de la barra
            g.setColor(10044416);
            // The border rectangle also covers the whole track, so the unfilled part of the bar
            // shows the border colour; it extends one pixel beyond the bar at the top and both
            // sides.
            g.fillRect(barX - 1, (barY) - 1, 2 + barWidth, 5);
            byte barHeight = 4;

            // barra avance
            g.setColor(14518272);
            // The fill, highlight and shadow are all filledWidth wide, so with steps 0 only the
            // empty track appears.
            g.fillRect(barX, barY, filledWidth, barHeight);
            // brillo superior
            g.setColor(16755234);
            g.fillRect(barX, barY + 1, filledWidth, 1);
            // sombra inferior
            g.setColor(12281344);
            g.fillRect(barX, (barY + barHeight - 1), filledWidth, 1);
        }

        /**
         * Draws mode 0. Until a key sets SplashScreen.menuActive this is the title page; after
         * that it is the menu, drawn as a wheel of rows with the selected option held on a middle
         * row.
         */
        private void drawMainMenu(Graphics g)throws Exception{
            if (SplashScreen.menuActive) {
                if (animFrame < frameSequence.length - 1) {
                    animFrame++;
                } else {
                    animFrame = 0;
                }

                rowHeight = 16; //LINE HEIGHT

                // middle is the row that shows selectedIndex: 2 for six options, because even
                // counts round down.
                int middle = visibleCount / 2;

                if (visibleCount % 2 == 0) {
                    middle -= 1;
                }

                //top bound for text clipping
                int y1 = (listY) - rowHeight ;

                // Rows start middle places before the selection and are wrapped into
                // firstOption..lastIndex-1. Example: selectedIndex 0 with six options gives -2,
                // -1, 0..3, which are drawn as 4, 5, 0, 1, 2, 3.
                scrollOffset = selectedIndex - middle;
                int lastIndex = firstOption + visibleCount;

                int pos = 0;
                // (visibleCount - 1) / 2 always equals middle, so the selector sprite lines up
                // with the selected text.
                int selectorRow = (visibleCount - 1) / 2;

                // The clip width is the width of text 7, centred on the screen.
                int optionsWidth = Text.widthOf(Text.getText(7));
                int halfOptionsWidth = optionsWidth / 2;
                int clipX = ScreenHost.centerX - halfOptionsWidth;
                // The clip starts one row below y1, so row 0 stays hidden and only slides in
                // during a step. The clip set for each row is two rows shorter than the list,
                // which hides the last row as well. With six options, rows 1 to 4 show, matching
                // visibleRows.
                if (visibleCount > 2) {
                    Text.setClip(clipX, y1 + rowHeight, optionsWidth, (visibleCount - 1) * rowHeight);
                }
                int indexToShow = 0;

                for (int midIndex = 0; midIndex < visibleCount; ++midIndex) {
                    indexToShow = scrollOffset + midIndex;
                    if (indexToShow < firstOption) {
                        int wrapDistance = firstOption - indexToShow;
                        if (wrapDistance < 0) {
                            wrapDistance = -wrapDistance;
                        }

                        indexToShow = lastIndex - wrapDistance;
                    }

                    if (indexToShow >= lastIndex) {
                        indexToShow = firstOption + (indexToShow - lastIndex);
                    }

                    // Clip para el texto de opción
                    if (visibleCount > 2) {
                        Text.setClip(
                            ScreenHost.centerX - halfOptionsWidth,
                            y1 + rowHeight,
                            optionsWidth,
                            (visibleCount - 2) * rowHeight
                        );
                    }
                    // Dibujar texto de la opción
                    Text.drawInt(g, ScreenHost.centerX, y1 + pos + scrollPixels, 17, indexToShow);
                    pos += rowHeight;
                }

                // Both the text clip and the Graphics clip are reset before the sprites are drawn,
                // because the sprites lie outside the list area.
                Text.resetClip();
                g.setClip(0, 0, ScreenHost.width, ScreenHost.height);

                // Opción mostrada junto al selector, dentro del rango visible
                int shownIndex = selectedIndex;
                if(shownIndex >= firstOption + visibleCount) {
                    shownIndex = firstOption;
                }

                if(shownIndex < firstOption) {
                    shownIndex = firstOption + visibleCount - 1;
                }

                // The selector swings back and forth within half the selected label's width plus
                // 10. It climbs one pixel per frame and drops 15 per frame. Example: a 60-pixel
                // label gives swingWidth 40 and bounds of ±20; the offset climbs to 20, then falls
                // to 5, -10 and -25, which turns it upward again.
                int sepSymbolSelector = 10;
                int swingWidth = Text.widthOf(Text.getText(shownIndex)) / 2 + sepSymbolSelector;

                if (arrowOffset >= swingWidth / 2) {
                    arrowDir = 3;
                } else if (arrowOffset <= -swingWidth / 2) {
                    arrowDir = 4;
                }
                if (arrowDir == 3) {
                    arrowOffset -= 15;
                } else {
                    arrowOffset++;
                }



                // Drawn on selectorRow at the middle of that row, shifted sideways by arrowOffset.
                selectorSprite.draw(
                    g,
                    frameSequence[animFrame],
                    (ScreenHost.centerX + arrowOffset) + sepSymbolSelector,
                    y1 + selectorRow * rowHeight + (rowHeight / 2),
                    10,
                    0
                );

                //Arriba y abajo flechas
                symbolsSprite.draw(g, 0, ScreenHost.centerX, ((y1 + rowHeight) - 2), 33, 0);
                // The two arrow marks sit just above the first visible row and at the bottom of
                // the last visible row, which is y1 plus five rows when visibleRows is 4.
                symbolsSprite.draw(g, 0,
                        ScreenHost.centerX, ((y1 + visibleRows * rowHeight) + rowHeight), 17, 16384);

                symbolsSprite.draw(g, 2, ScreenHost.width, ScreenHost.height, 40, 0);
                symbolsSprite.draw(g, 1, 0, ScreenHost.height, 36, 0);
            }
            else {

                // Title page: the prompt is placed at the lower edge of the panel, or at the
                // bottom of the screen when the panel reaches past it.
                int promptY = ScreenHost.height;
                //Posicion y texto para titulo
                if(ScreenHost.centerY + halfPanelHeight < ScreenHost.height)
                    promptY = ScreenHost.centerY + halfPanelHeight;
                // Toggles on each value of frameCounter that is divisible by 10, so the prompt
                // blinks.
                if (frameCounter % 10 == 0) {
                    blinkOn = !blinkOn;
                }
                if (blinkOn){
                    Text.drawInt(g, ScreenHost.centerX, promptY, 33, 10);
                }

                // The title is drawn after the prompt, at the screen centre.
                titleImage.draw(g, 0, ScreenHost.centerX, ScreenHost.centerY, 3, 0);
            }

        }

        /*
         * Pintar todo
         */
        public final void paint(Graphics g, boolean windowDirty) {
            // Clears the screen to black and draws the panel for every mode, then the mode's own
            // content. Any exception is printed, so one bad frame does not end the run.
            try{
                //Limpia la pantalla
                g.setColor(0x000000);
                g.fillRect(0, 0, ScreenHost.width, ScreenHost.height);

                // Fondo del menu o dialogo
                panelImage.draw(g, 0,
                        ScreenHost.centerX,
                        ScreenHost.centerY,
                        3, 0);

                switch (screenMode){
                    case 0: //Menu inicial
                        drawMainMenu(g);
                        break;
                    case 1: //Instrucciones
                        // The text is shifted up by scrollPos and clipped to the textHeight window
                        // that starts at panelY, so only the scrolled-to part shows.
                        Text.setClip((0), panelY, ScreenHost.width, textHeight);
                        Text.drawString(g,
                                ScreenHost.centerX,
                                (-scrollPos + panelY), 17, Text.wrap(Text.getText(12), textWidth));
                        Text.resetClip();
                        //Indicador siguiente mensaje
                        symbolsSprite.draw(g, 1,
                                0, ScreenHost.height, 36, 0);
                        break;
                    case 2: // Créditos
                        Text.setClip(0, panelY, ScreenHost.width, textHeight);
                        Text.drawString(g,
                                ScreenHost.centerX,
                                (-scrollPos + panelY), 17, Text.wrap(Text.getText(11), textWidth));
                        Text.resetClip();
                        symbolsSprite.draw(g, 1,
                                0, ScreenHost.height, 36, 0);
                        break;
                    // Confirmation dialogs: the question goes above, then choices 14 and 15.
                    // cursor holds the text id of the highlighted choice, which picks the row for
                    // the selector.
                    case 5: // Cofirmacion salida
                    case 8:// Confirmacion nueva partida
                        // animFrame advances here in paint, because updateMode does no per-frame
                        // work for these modes.
                        if (animFrame < frameSequence.length - 1) {
                            animFrame++;
                        } else {
                            animFrame = 0;
                        }
                        //Mensaje
                        Text.drawInt(g, ScreenHost.centerX, itemY - (lineHeight + (rowHeight / 3)),
                                33, questionId);

                        //Opciones
                        Text.drawInt(g, ScreenHost.centerX, itemY,
                                33, 14);
                        Text.drawInt(g, ScreenHost.centerX, secondItemY,
                                33, 15);

                        //Selector
                        int cursorY = 0;
                        if(cursor ==  14){
                            cursorY = itemY;
                        }else if(cursor == 15){
                            cursorY = secondItemY;
                        }


                        selectorSprite.draw(g, frameSequence[animFrame],
                                ScreenHost.centerX - Text.widthOf(Text.getText(14)),
                                cursorY,
                                10,
                                 0);

                        symbolsSprite.draw(g, 2, ScreenHost.width, ScreenHost.height, 40, 0);
                       break;
                    case 6: //Audio
                        // Mode 6 sets its question id on every frame. keyPressed's menu option 4
                        // enters this mode without calling setupMode, so it cannot rely on
                        // setupMode's value.
                        questionId = 16;
                        if (animFrame < frameSequence.length - 1) {
                            animFrame++;
                        } else {
                            animFrame = 0;
                        }
                        //Texto pregunta
                        Text.drawInt(g, ScreenHost.centerX,
                                itemY - (lineHeight + (rowHeight / 3)),
                                33, questionId);

                        //Texto opcion
                        Text.drawInt(g, ScreenHost.centerX,
                                itemY, 33, 14);
                        Text.drawInt(g, ScreenHost.centerX,
                                secondItemY, 33, 15);

                        //Posicion selector
                        int cursorSelectY = 0;
                        if(cursor ==  14){
                            cursorSelectY = itemY;
                        }else if(cursor == 15){
                            cursorSelectY = secondItemY;
                        }

                        // Same layout as the confirmation dialogs, with the selector 2 pixels
                        // further right and 3 pixels higher.
                        selectorSprite.draw(g, frameSequence[animFrame],
                                ScreenHost.centerX - Text.widthOf(Text.getText(14)) + 2,
                                cursorSelectY - 3, 10,
                                 0);

                        symbolsSprite.draw(g, 2, ScreenHost.width, ScreenHost.height, 40, 0);
                        break;
                    case 7: //Objetivos
                        // Short objective text is centred vertically without clipping; only taller
                        // text uses the scroll window, matching the test in updateMode.
                        if(contentHeight > textHeight) {
                            Text.setClip((0), panelY, ScreenHost.width, textHeight);
                            Text.drawString(g,
                                    ScreenHost.centerX,
                                    (-scrollPos + panelY), 17, Text.wrap(Text.getText(textId), textWidth));
                            Text.resetClip();
                        }else{
                            Text.drawString(g, ScreenHost.centerX, ScreenHost.centerY - (contentHeight / 2),
                                    17, Text.wrap(Text.getText(textId), textWidth));
                        }

                        symbolsSprite.draw(g, 2, ScreenHost.width, ScreenHost.height, 40, 0);
                        break;
                }
                //Flechas indicadores
                if((screenMode == 2 || screenMode == 1 || screenMode == 7) && contentHeight > textHeight){
                    if (canScrollUp)symbolsSprite.draw(g, 0, ScreenHost.centerX, panelY - paddingY , 33, 0);
                    if (canScrollDown)symbolsSprite.draw(g, 0, ScreenHost.centerX, panelY + textHeight + paddingY , 17, 16384);
                }
            }catch (Exception e){
                System.out.println("exception " + e);
            }
        }

        /**
         * Every press first sets keyHeld, which scrollContent reads; on the title page the first
         * key only opens the menu. Confirm keys act on the menu option or the dialog choice, and
         * back keys leave the menu or a text page. Game codes 1 and 2 move the selection, scroll
         * text or toggle a dialog choice, while 3 and 4 toggle cursor.
         */
        public final void keyPressed(int key, int game_key_code) {
        	keyHeld = true;
            if (!SplashScreen.menuActive && screenMode == 0){
                SplashScreen.menuActive = true;
                return;
            }
            if (game_key_code == 9
                    || key == -7 || key == -5){ //Tecla ok o right soft key
                if(SplashScreen.menuActive || (screenMode != 0)){
                    previousIndex = selectedIndex;
                    // Ignored while a row step is still animating, so the option acted on is
                    // always the one under the selector.
                    if(screenMode == 0 && scrollDir == 0){ //Estamos en el menu
                        switch (previousIndex){
                            // New game and continue both end the run with 0, which the caller
                            // treats as starting a game; they differ only in the level and score
                            // they leave in SplashScreen.
                            case 0:
                                selectedIndex = 0;
                                SplashScreen.score = 0;
                                exitRequested = true;
                                SplashScreen.level = 0;
                                break;
                            case 1:
                                try {
                                    // Level and score are read back as decimal strings from
                                    // records 0 and 1. If a read or parse fails, any value not yet
                                    // replaced keeps what it held.
                                    SplashScreen.level = Integer.parseInt(new String(RecordStorage.read(0)));
                                    SplashScreen.score = (Integer.parseInt(new String(RecordStorage.read(1))));

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                selectedIndex = 0;
                                exitRequested = true;
                                break;

                            case 2:
                                try {
                                     // Switches the same run to credits or instructions; setupMode
                                     // resets their scroll state.
                                     setupMode(2);

                                }catch (Exception e){

                                }
                                break;
                            case 3:

                                try {
                                     setupMode(1);
                                }catch (Exception e){

                                }

                                break;
                            case 4:
                                // Switches without setupMode, so the selector is put on the first choice here.
                                cursor = 14;
                                screenMode = 6;
                                break;
                            case 5:

                                // Ends the run with 5, which the caller treats as leaving.
                                exitRequested = true;
                                break;

                        }
                        return;
                    }else if (screenMode == 2 || screenMode == 1 || screenMode == 4){ // Instrucciones, créditos o pausa
                        // Returns to the menu within the same run, with a fresh selection.
                        screenMode = 0;
                        resetSelection();
                        return;
                    }else if(screenMode == 6){

                        // Choice 14 turns sound and music on and restarts the menu track; choice
                        // 15 stops playback and turns both off. resetSelection then sets
                        // selectedIndex back to 0.
                        if(cursor == 14){
                            Clock.setSoundOn(true);
                            Clock.setMusicOn(true);
                            Clock.playTrack("menu",true);
                        } else {
                            Clock.stopAll();
                            Clock.setSoundOn(false);
                            Clock.setMusicOn(false);
                        }
                        selectedIndex = cursor;
                        screenMode = 0;
                        resetSelection();
                        return;
                    }else if(screenMode == 5 || screenMode == 8){ // Estamos en confirmacion de salir o nueva partida(Dialogo)
                        // The dialog result is the chosen text id, 14 or 15, which runMode
                        // returns.
                        selectedIndex = cursor;
                        exitRequested = true;
                        return;
                    }else if (screenMode == 7 ){
                        exitRequested = true;
                        return;
                    }

                }
            }else if(key == -6  || key == Canvas.KEY_STAR){  //Tecla cerrar o left soft key
                if(screenMode == 0){
                    // Back from the menu ends the run with 9.
                    selectedIndex = 9;
                    exitRequested = true;
                    return;
                }else if(screenMode == 2 || screenMode == 1){
                    screenMode = 0;
                    resetSelection();
                    return;
                }
            }else if(game_key_code == 1){
                // In dialogs, both direction codes just flip between choices 14 and 15.
                if ((screenMode == 6 || screenMode == 8 || screenMode == 5)){
                    if(cursor == 14){
                        cursor = 15;
                    }else {
                        cursor = 14;
                    }
                    return;
                }

                // A new menu step is refused while one is still animating; text modes accept a
                // change of direction at any time.
                if (screenMode == 0 && scrollDir != 0){
					return;
				}

                // Direction 1 moves the menu selection back one option, or scrolls text forward.
                scrollDir = 1;
                return;
            }else if(game_key_code == 2){

                if ((screenMode == 6 || screenMode == 8 || screenMode == 5)){
                    if(cursor == 14){
                        cursor = 15;
                    }else {
                        cursor = 14;
                    }
                    return;
                }

				if ((screenMode == 0) && scrollDir != 0){
					return;
				}

                // Direction 2 moves the selection forward one option, or scrolls text back toward
                // the start.
                scrollDir = 2;

            }else if(game_key_code == 3 || game_key_code == 4){
				// Codes 3 and 4 flip cursor in every mode; only the dialogs read it.
				cursor = cursor == 14 ? 15 : 14;
			}
						
        }

        /**
         * Releasing any key stops text scrolling; a menu step that has already started still
         * completes.
         */
        public final void keyReleased(int key, int game_key_code) {
			keyHeld = false;
		}
       
    }
