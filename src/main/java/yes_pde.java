/*
 * Reads up to four space-separated sensor readings per serial line, turns them into scaled values,
 * and plots them live either as one summed trace or as separate strips per channel. The controlP5
 * widgets drive everything through controlEvent: channel count, display mode, start/stop
 * recording, two calibration passes, saving the recorded text, and loading two saved records for
 * overlay and a summary. serialEvent only writes the shared fields kanal1..4 and kan1..4, and only
 * while recording or calibrating. draw reads those fields once per frame, advances the shared
 * x-cursor pozice, and calls prekresleni to wipe the plot when the cursor reaches the right edge.
 * A saved record starts with a header holding the channel count and the value of maximum, which
 * the loaders read back from tokens 1 and 3.
 */
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.Slider;
import controlP5.Textfield;
import controlP5.Toggle;

import processing.core.PApplet;
import processing.core.PFont;
import processing.serial.Serial;

/**
 * Every piece of state is a field shared by the draw loop, the serial callback and the widget
 * callback, so any mode flag set in one is seen by the others on the next frame.
 */
public class yes_pde extends PApplet {

/**
 * k1 and k4 are grey levels and the rest are ARGB colours; k1, k2 and podtrh1 style the first
 * loaded record, k4, k5 and podtrh2 the second, and k3 the tip of the live strip bars.
 */
int k1=255;            //*promnen barev
int k2=0xFF00EAE5;
int podtrh1=0xFF2169FF;
int k3=0xFFFFFFFF;
int k4=250;
int k5=0xFFFAFF00;
int podtrh2=0xFFFF21F5;

ControlP5 controlP5;    //*knihovna controlP5
Serial myPort;          //*regulary,tlacitka,inicializace serial. komunikace  

/**
 * jede is true while the start/stop toggle is on; graf selects the summed view (true) or separate
 * strips (false); pozice is the x-cursor, reset to 6 and shared by recording and both calibration
 * passes; signalcely holds the record as space-separated text, and a value of exactly " " marks it
 * as empty.
 */
boolean jede=false;     //*promnen programu
boolean graf=true;
int pozice=6;
int pocetkanalu=3;
String signalcely=" ";

/**
 * Raw tokens of the last serial line; they are overwritten on each read and only parsed when the
 * first three are non-null.
 */
String myString1=null; //*z Arduina ctem data ze 4 kanalu
String myString2=null; //*
String myString3=null; //*
String myString4=null; //*


float kanal1;       //*promnn pro zobrazeni hodnot z Arduina
float kanal2;
float kanal3;
float kanal4;
/**
 * maximum is set at the end of the kalibrace1 pass or loaded from token 3 of a record, and
 * nasobitel = vztazna/maximum makes that value reach vztazna pixels above the baseline; e.g.
 * maximum 70 gives nasobitel 3, so a reading of 70 reaches y 440-210 = 230, the blue reference
 * line.
 */
float maximum;      //*ve filu tohoto se uklada hmtonost vzorku ale i o kolik se zvedne zel. graf->coz je mirna maskovina toho ze se tim vynasobi hodnota
float vztazna=210;
float nasobitel=1;
/**
 * Threshold for the three-channel summed view of a loaded record: groups whose sum exceeds it get
 * a short mark below the baseline.
 */
float prah=3;
/**
 * kalibrace records kanal3+kanal4 into kalibr; kalibrace2 is the zero pass that sums raw readings
 * to get offsets.
 */
boolean kalibrace=false;
boolean kalibrace2=false;

/**
 * Flags for the four numeric readouts that draw repaints each frame.
 */
boolean jednicka;
boolean dvojka;
boolean trojka;
boolean ctyrka=false;
String kalibr=" ";

/**
 * kalib_kanal1..4 sum the raw readings kan1..4 during the zero pass; kan1..4 are the parsed serial
 * values before any mapping.
 */
float kalib_kanal1; //*pomocna prom. pro kalibraci 0, aby byla hodnota v klidu 0
float kalib_kanal2;
float kalib_kanal3;
float kalib_kanal4;
float kan1;
float kan2;
float kan3;
float kan4;

/**
 * Zero offsets used as the lower input bound of map() in serialEvent; they stay 0 until a zero
 * pass finishes.
 */
int a1;
int a2;
int a3;
int a4=0;

PFont font;  

public void setup() {
  
  // The initial frame draws the control panel background and the summed-view baseline at y 440.
  size(1260,740);
    
  background(100);
  fill(70);
  noStroke();
  rect(0,0,700,190);
  stroke(35);
  strokeWeight(1);
  line(5,440,width-10,440);

  println(Serial.list());
  // Needs at least one listed serial port and always opens the first one at 9600 baud;
  // bufferUntil('\n') makes serialEvent fire once per complete line.
  myPort = new Serial(this, Serial.list()[0], 9600);
  myPort.bufferUntil('\n');
  
  controlP5 = new ControlP5(this);
  
  font = createFont("Arial",10);         
  // The range 1..3 with three tick marks makes the slider snap to 1, 2 or 3, which controlEvent
  // copies into pocetkanalu.
  controlP5.addSlider("CH").setPosition(20,20).setWidth(30).setHeight(140).setRange(1,3).setValue(3).setNumberOfTickMarks(3).setSliderMode(0).setLabelVisible(false);
  controlP5.addToggle("  1", 80,27,20,20);
  controlP5.addToggle("  2", 80,62,20,20);
  controlP5.addToggle("  3", 80,97,20,20);
  controlP5.addToggle("  4", 80,132,20,20);
  controlP5.addToggle("grafmod").setPosition(0,170).setSize(width, 21).setValue(true).setMode(100).setLabelVisible(false);
  // The padded label is also the controller name that controlEvent matches, so the two must be
  // changed together.
  controlP5.addToggle("          start                         stop").setPosition(330,25).setSize(140,70).setValue(false).setColorActive(0xFFFF0000).setMode(100);
  controlP5.addToggle("kalibrace1",223,25,45,45).setMode(100);
  controlP5.addToggle("kalibrace2",223,90,45,45).setMode(100);
  // nazev gives the base name for saving, soubor1 and soubor2 the base names for the two loaders;
  // ".txt" is appended in each case.
  controlP5.addTextfield("nazev").setPosition(330,115).setSize(70,20).setFont(font).setFocus(true).setColor(color(255)).setValue("mereni_1");
  controlP5.addBang("uloz",400,115,70,20);
  controlP5.addTextfield("soubor1").setPosition(750,25).setSize(70,20).setFont(font).setFocus(true).setColor(color(255)).setValue("mereni_1");
  controlP5.addBang("nacti 1",820,25,70,20);
  controlP5.addTextfield("soubor2").setPosition(750,115).setSize(70,20).setFont(font).setFocus(true).setColor(color(255)).setValue("mereni_1");
  controlP5.addBang("nacti 2",820,115,70,20);
  controlP5.addBang("vycisti",570,45,70,70);

 } // *** konec SETUP()*} 
  
 

//*****************************************************************
//* procedura DRAW se opakuje prubeznu                           *
//*****************************************************************  
public void draw() { 
  
  // Each frame while recording appends the current values to the record and draws one column at
  // pozice. The summed view draws a grey bar from 439 up to the scaled sum with a red tip; e.g.
  // kanal1=10, kanal2=20, nasobitel 2 puts the top at 439-60 = 379.
  if (jede) {
    if (graf) { 
      if (pocetkanalu==1) {  
        signalcely = signalcely +" "+str(kanal1);
        stroke(190);
        strokeWeight(1);
        line(pozice,439,pozice,439-kanal1*nasobitel);
        stroke(255,0,0);
        strokeWeight(1.4f);
        line(pozice,(439-kanal1*nasobitel)-1,pozice,439-kanal1*nasobitel);
        
      }
      if (pocetkanalu==2) {
        signalcely = signalcely +" "+str(kanal1)+" "+str(kanal2);
        stroke(190);
        strokeWeight(1);
        line(pozice,439,pozice,439-kanal1*nasobitel-kanal2*nasobitel);
        stroke(255,0,0);
        strokeWeight(1.4f);
        line(pozice,(439-kanal1*nasobitel-kanal2*nasobitel)-1,pozice,439-kanal1*nasobitel-kanal2*nasobitel);
        
      }
      if (pocetkanalu==3) {   
        signalcely = signalcely +" "+str(kanal1)+" "+str(kanal2)+" "+str(kanal3);
        stroke(190);
        strokeWeight(1);
        line(pozice,439,pozice,439-(kanal1*nasobitel)-(kanal2*nasobitel)-(kanal3*nasobitel));
        stroke(255,0,0);
        strokeWeight(1.4f);
        line(pozice,(439-(kanal1*nasobitel)-(kanal2*nasobitel)-(kanal3*nasobitel))-1,pozice,439-(kanal1*nasobitel)-(kanal2*nasobitel)-(kanal3*nasobitel));
      } 
      // Wrapping at width-21 resets the cursor and clears the plot, but signalcely keeps growing,
      // so a record can be longer than one screen.
      pozice++;
      if (pozice>=width-21) {
        pozice=6;
       prekresleni();
        }
     }
      
      else {
        if (pocetkanalu==1) {
      signalcely = signalcely +" "+str(kanal1);
        stroke(140);
        strokeWeight(2);
        line(pozice,710,pozice,710-kanal1*nasobitel);
        stroke(k3);
        strokeWeight(1.4f);
        line(pozice,(710-kanal1*nasobitel)+1,pozice,710-kanal1*nasobitel);
      }
      
      if (pocetkanalu==2) {
        signalcely = signalcely +" "+str(kanal1)+" "+str(kanal2);
        stroke(140);
        strokeWeight(2);
        line(pozice,439,pozice,439-(kanal1*nasobitel)/2);
        stroke(k3);
        strokeWeight(1.4f);
        line(pozice,(439-(kanal1*nasobitel)/2)+1,pozice,439-(kanal1*nasobitel)/2);
      
        stroke(140);
        strokeWeight(2);
        line(pozice,709,pozice,709-(kanal2*nasobitel)/2);
        stroke(k3);
        strokeWeight(1.4f);
        line(pozice,(709-(kanal2*nasobitel)/2)+1,pozice,709-(kanal2*nasobitel)/2);
      }
      if (pocetkanalu==3) {
        signalcely = signalcely +" "+str(kanal1)+" "+str(kanal2)+" "+str(kanal3);
        stroke(140);
        strokeWeight(2);
        line(pozice,349,pozice,349-((kanal1*nasobitel)/3));
        stroke(k3);
        strokeWeight(1.4f);
        line(pozice,349-((kanal1*nasobitel)/3)+1,pozice,349-((kanal1*nasobitel)/3));
      
        stroke(140);
        strokeWeight(2);
        line(pozice,529,pozice,529-((kanal2*nasobitel)/3));
        stroke(k3);
        strokeWeight(1.4f);
        line(pozice,(529-((kanal2*nasobitel)/3))+1,pozice,529-((kanal2*nasobitel)/3));
      
        stroke(140);
        strokeWeight(2);
        line(pozice,709,pozice,709-((kanal3*nasobitel)/3));
        stroke(k3);
        strokeWeight(1.4f);
        line(pozice,(709-((kanal3*nasobitel)/3))+1,pozice,709-((kanal3*nasobitel)/3));
        
    } 
  
            
      
    pozice++;
      if (pozice>=width-21) {
        pozice=6;
        prekresleni();
        }
    }
    
  } 
  
  // The first calibration pass plots and logs kanal3+kanal4 at the nasobitel of 1 set when the
  // pass starts; the logged sums become maximum when the toggle is switched off.
  if (kalibrace){
        kalibr=kalibr+" " + str(kanal3 +kanal4);
        stroke(190);
        strokeWeight(1);
        line(pozice,439,pozice,439-(kanal3*nasobitel)-(kanal4*nasobitel));
        stroke(255,0,0);
        strokeWeight(1.4f);
        line(pozice,(439-(kanal3*nasobitel)-(kanal4*nasobitel))-1,pozice,439-(kanal3*nasobitel)-(kanal4*nasobitel));
        pozice++;
        if (pozice>=width-21) {
        pozice=6;
        prekresleni();
        }
      }
      
      if (kalibrace2){
        
        // After about 145 frames the pass ends by itself: it prints the message, clears the flag,
        // resets the toggle and zeroes the displayed values, while the accumulation below still
        // runs for this frame.
        if(pozice>150){
          textFont(font,10);
          fill(255);
          text("Kalibrace nulové hodnoty senzorů provedena. ",180,430);
          kalibrace2=false;
          controlP5.controller("kalibrace2").setValue(0);
          kanal4=0;
          kanal3=0;
          kanal2=0;
          kanal1=0;
          }
        // The raw values are summed once per frame, so dividing by pozice-6 in controlEvent gives
        // their mean; e.g. sums of 14500 over 145 frames give an offset of 100.
        kalib_kanal1=kalib_kanal1+kan1;
        kalib_kanal2=kalib_kanal2+kan2;
        kalib_kanal3=kalib_kanal3+kan3;
        kalib_kanal4=kalib_kanal4+kan4;
        
        stroke(190);
        strokeWeight(1);
        line(pozice,439,pozice,439-kanal1-kanal2);
        stroke(255,0,0);
        strokeWeight(1.4f);
        line(pozice,(439-kanal1-kanal2)-1,pozice,439-kanal1-kanal2);
        pozice++;
        if (pozice>=width-21) {
        pozice=6;
        prekresleni();
        }
      }

     // Each enabled readout first paints over its old text with the panel colour; switching a
     // readout off paints the box once in controlEvent.
     if (jednicka) {
       fill(70);
       noStroke();
       rect (100,27,70,25);
       textFont (font, 20);
       fill(255);   
       text(kanal1, 105, 42);
     }  
     if (dvojka) {
       fill(70);
       noStroke();
       rect (100,62,70,25);
       textFont (font, 20);
       fill(255);   
       text(kanal2, 105, 77);
     } 
     if (trojka) {
       fill(70);
       noStroke();
       rect (100,97,70,25);
       textFont (font, 20);
         fill(255);
         
       text(kanal3, 105, 112);
     } 
     if (ctyrka) {
       fill(70);
       noStroke();
       rect (100,132,70,25);
       textFont (font, 20);
       fill(255);   
       text(kanal4, 105, 147);
     }     
           
  } // *** konec DRAW()*}


//*****************************************************************
//* procedura SERIALEVENT se vola pri prichodu dat ze seriove linky *
//*****************************************************************  
public void serialEvent (Serial myPort) {
    // Incoming data is only read while recording or calibrating. Each pass reads three
    // space-terminated tokens and then the rest of the line, so a line is expected in the form "a
    // b c d".
    if (jede || kalibrace || kalibrace2) {
      
      while (myPort.available() > 0) {
        myString1 = myPort.readStringUntil(' ');
        myString2 = myPort.readStringUntil(' ');
        myString3 = myPort.readStringUntil(' ');
        myString4 = myPort.readStringUntil('\n');
      
      if (myString1 != null && myString2 != null && myString3 != null) {
        
        myString1 = trim(myString1);
        myString2 = trim(myString2);
        myString3 = trim(myString3);
        myString4 = trim(myString4);
        
        // map() rescales a raw value from [offset, 1023] to [0, 500], and each channel then gets
        // its own linear gain and shift; e.g. with a1 = 0 a raw 1023 gives 500*0.5327-1.223 =
        // 265.127, and a raw value equal to the offset gives the shift alone.
        kanal1 = (map(PApplet.parseFloat(myString1),a1,1023,0,500)*0.5327f)-1.223f;
        kanal2 = (map(PApplet.parseFloat(myString2),a2,1023,0,500)*0.5181f)+0.2179f;
        kanal3 = (map(PApplet.parseFloat(myString3),a3,1023,0,500)*0.4789f)+0.8125f;
        kanal4 = (map(PApplet.parseFloat(myString4),a4,1023,0,500)*0.7813f)-1.113f;
        // The unmapped values feed the zero pass, which must average readings taken before any
        // offset is applied.
        kan1 = PApplet.parseFloat(myString1);
        kan2 = PApplet.parseFloat(myString2);
        kan3 = PApplet.parseFloat(myString3);
        kan4 = PApplet.parseFloat(myString4);
       
        }
      }
    }
}



/**
 * Clears the whole window, redraws the panel strip and the axes for the current mode, and draws a
 * blue reference line vztazna pixels above each baseline. Panel text such as readouts and messages
 * is painted over and only comes back when redrawn.
 */
public void prekresleni() {
  background(100);
  fill(70);
  noStroke();
  rect(0,0,width,190);
  stroke(35);
  strokeWeight(1);
  line(5,720,5,170);
  fill(70);
  noStroke();
  rect(0,720,width,20);
  if (graf) {
    stroke(0xFF007CFC);
    strokeWeight(1);
    line(5,440-vztazna,width-10,440-vztazna);
    stroke(35);
    strokeWeight(1);
    line(5,440,width-10,440);
    textFont(font,10);
    fill(190);
    text("Průběh zatížení: ",8,450);
    textFont(font,10);
    fill(0xFF007CFC);
    text("Maximum zatizeni: ",8,240);
    
  }
  else {
    int u = 540/pocetkanalu;
    for (int i=0; i<pocetkanalu; i++) {
      stroke(0xFF007CFC);
      strokeWeight(1);
      line(5,710-u*i-vztazna/pocetkanalu,width-21,710-u*i-vztazna/pocetkanalu);
      stroke(35);
      strokeWeight(1);
      line(5,710-u*i,width-21,710-u*i);
      textFont(font,10);
      fill(190);
      text("Průběh zatížení: ",10,710-u*i+10);
      textFont(font,10);
      fill(0xFF007CFC);
      text("Maximum zatizeni: ",10,710-u*i-vztazna/pocetkanalu+10);
    }
  }
  
}  

//*****************************************************************
//* procedura CONTROLEVENT se opakuje pouze pri stisku tlacitka  * 
//*****************************************************************  
public void controlEvent(ControlEvent event) {
  // Dispatches on the name of the controller that fired; several branches can change the mode
  // flags that draw and serialEvent read.
  if (event.isController()) {
  
    if(event.controller().name()=="CH")     //* slider nastaveni poctu kanalu kt. budou zaznamenavany
    {
      // The slider value is a float and is truncated to the channel count.
      pocetkanalu=PApplet.parseInt(event.controller().value());
    
   }
  
    if(event.controller().name()=="  1") {  //* tlacitka nastaveni kanalu kt. budou zaznamenavany
    
      // A toggle value of 1 means on; turning a readout off also paints its box blank, since draw
      // stops repainting it.
      if(event.controller().value()==1) {
        jednicka=true;
      }
    
      else {
        jednicka = false;
        fill(70);
        noStroke();
        rect (100,27,70,25);
      }
    }
  
    if(event.controller().name()=="  2") {
      if(event.controller().value()==1) {
        dvojka=true;
      }
      else {
        dvojka = false;
        fill(70);
        noStroke();
        rect (100,62,70,25);
    
      }
   }

    if(event.controller().name()=="  3") {
      if(event.controller().value()==1) {
        trojka=true;
      }
      else {
        trojka = false;
        fill(70);
        noStroke();
        rect (100,97,70,25);
      }

    }
    if(event.controller().name()=="  4") {
      if(event.controller().value()==1) {
        ctyrka=true;
      }
      else {
        ctyrka = false;
        fill(70);
        noStroke();
        rect (100,132,70,25);
      
       }
   } 
   // Switching the view redraws the axes for the new mode but leaves the record and the cursor as
   // they are.
   if(event.controller().name()=="grafmod") {  //*nastaveni vypisu dat
      if(event.controller().value()==1) {
        graf=true;
        prekresleni();
      textFont(font,10);
      fill(255);
      text("mód zobrazení:     součet signálů",558,165);      
      }
      else {
        graf=false;
        prekresleni();
        textFont(font,10);
        fill(255);
        text("mód zobrazení:     průběh kanálů zvlášť",558,165);  
        
      }
    }
    
    // The record is trimmed of its leading space and split on spaces, so each token becomes one
    // line of the file; e.g. "pocet_kanalu:", "3", "hmotnost_lezce:", "70.0", then the values.
    // Resetting to " " lets the next start write a fresh header.
    if(event.controller().name()=="uloz"){ // *tlačítko pro vytvoření txt souboru v PC
      String savefield = controlP5.get(Textfield.class, "nazev").getText();

      String x = savefield +".txt";
      signalcely=trim(signalcely);
      String[] list= split(signalcely,' ');
      saveStrings(x, list);
      signalcely=" ";
    }
    
    if(event.controller().name()=="          start                         stop"){
      // A header is added only when the record is empty, so stopping and starting again continues
      // the same record under one header; the header stores maximum as it is at that moment.
      if(event.controller().value()==1){
        jede=true;
        pozice=6;
        if (signalcely.equals(" ")){
          signalcely=signalcely + "pocet_kanalu: " + pocetkanalu + " hmotnost_lezce: " +maximum; //pocet kanalu klicova slova pro char retezec.
        }
        prekresleni();
      }
      else{
        jede=false;
      } 
    }    
    
    //*nacitani zaznamu ze zalozek *********************************************

    
    if(event.controller().name()=="nacti 1"){ // *načítání signálů 
      // A missing file makes loadStrings return null and the handler returns without drawing. Only
      // entries 4 up to length-5 are parsed, so the header slots and the last four stay 0.
      String cte = controlP5.get(Textfield.class, "soubor1").getText();
      String cteni = cte + ".txt";
      String[] loadtxt= loadStrings(cteni);
      if (loadtxt == null){
        return;
      }
      float[] floatload= new float[loadtxt.length];     
      for (int i=4; i<floatload.length-4; i++) {
        floatload[i]=PApplet.parseFloat(loadtxt[i]);
      }
       println(floatload);
      int pocet= PApplet.parseInt(loadtxt[1]);   //*nastavení počtu kanálů podle načteného souboru
      float load_graf= PApplet.parseFloat(loadtxt[3]); //*nastavení hmotnosti lezce
      maximum=load_graf;
      // The loaded maximum sets the vertical scale, so the record is drawn against the same
      // reference line it was recorded with.
      nasobitel=vztazna/maximum;    //^** nastavení vyparametru grafu, aby se podle naměřeného hitu grafika vešla do okýnka 
      controlP5.controller("CH").setValue(pocet);
      int n=loadtxt.length-2;
      float akt=0;
      // h is the horizontal step per group of pocet values, chosen so all groups span the plot
      // width; e.g. width 1260, n = 1240 and pocet 3 give h = 1240/1240*3 = 3 pixels.
      float h=(width-20)/PApplet.parseFloat(n)*pocet; //**pomocí  celkové velikosti souboru/celková šířka plochy, vypocteme sirku obielného sloupecku zelené
      if (graf){
        if (pocet==1) {
          println("analyza jeden kanal");
          // In the summed views each step draws a translucent bar for the current group and a line
          // from its sum to the next group's sum.
          for (int i=0; i<n-2; i++) {
          akt=akt+h;
          stroke (k1,25);
          strokeWeight(1);
          line(akt+6,439,akt+6,439-floatload[i+1]*nasobitel);
          stroke(k2);
          strokeWeight(1.4f);
          line(akt+6,439-floatload[i+1]*nasobitel,akt+6+h,439-(floatload[i+2]*nasobitel));
          }
        }
        if (pocet==2){
          println("analyza dvou kanalu");
          for (int i=0; i<n-2; i=i+2) {
          akt=akt+h;
          float toto=floatload[i]+floatload[i+1];
          float totajich=floatload[i+2]+floatload[i+3];
          stroke (k1,25);
          strokeWeight(1);
          line(akt+6,439,akt+6,439-toto*nasobitel);
          stroke(k2);
          strokeWeight(1.4f);
          line(akt+6,439-toto*nasobitel,akt+6+h,439-totajich*nasobitel);
          }
        }
        if (pocet==3){
          for (int i=0; i<n-5; i=i+3) {
          akt=akt+h;
          float toto=floatload[i]+floatload[i+1]+floatload[i+2];
          float totajich=floatload[i+3]+floatload[i+4]+floatload[i+5];
      
          stroke (k1,50);
          strokeWeight(1);
          line(akt+6,439,akt+6,439-toto*nasobitel);
          stroke(k2);
          strokeWeight(1.4f);
          line(akt+6,439-toto*nasobitel,akt+6+h,439-totajich*nasobitel);
          // Groups whose summed value exceeds prah get a short thick mark just below the baseline.
          if (toto>prah){
            stroke (podtrh1,50);
            strokeWeight(3);
            line(akt+6,442,akt+6,445);
          }}
         }
      }
      else{                        // *zárověň funkce pro graf průběh zvlášť 
        if (pocet==1) {
          println("analyza jeden kanal po jednom");
          for (int i=0; i<n-2; i++) {
          akt=akt+h;
          stroke (k1,42);
          strokeWeight(1);
          line(akt+6,439,akt+6,439-floatload[i+1]*nasobitel);
          stroke(k2);
          strokeWeight(1.4f);
          line(akt+6,439-floatload[i+1]*nasobitel,akt+6+h,439-(floatload[i+2]*nasobitel));
          }
        }
        if (pocet==2){
          println("analyza dvou kanalu po jednom");
          // The separate views start at index 1 and step by the channel count, reading each
          // channel's next value pocet entries further on.
          for (int i=1; i<n-4; i=i+2) {
          akt=akt+h;
          stroke (k1,42);
          strokeWeight(1);
          line(akt+6,439,akt+6,439-floatload[i]*nasobitel/2);
          stroke(k2);
          strokeWeight(1.4f);
          line(akt+6,439-floatload[i]*nasobitel/2,akt+6+h,439-(floatload[i+2]*nasobitel)/2);
          stroke (k1,42);
          strokeWeight(1);
          line(akt+6,709,akt+6,709-floatload[i+1]*nasobitel/2);
          stroke(k2);
          strokeWeight(1.4f);
          line(akt+6,709-floatload[i+1]*nasobitel/2,akt+6+h,709-(floatload[i+3]*nasobitel)/2);
          }
        }
        if (pocet==3){
          println("analyza tri  kanau po jednom");
          for (int i=1; i<n-4; i=i+3) {
          akt=akt+h;
          stroke (k1,42);
          strokeWeight(1);
          line(akt+6,349,akt+6,349-floatload[i]*nasobitel/3);
          stroke(k2);
          strokeWeight(1.4f);
          line(akt+6,349-floatload[i]*nasobitel/3,akt+6+h,349-(floatload[i+3]*nasobitel/3));
          stroke (k1,42);
          strokeWeight(1);
          line(akt+6,529,akt+6,529-floatload[i+1]*nasobitel/3);
          stroke(k2);
          strokeWeight(1.4f);
          line(akt+6,529-floatload[i+1]*nasobitel/3,akt+6+h,529-(floatload[i+4]*nasobitel/3));
          stroke (k1,42);
          strokeWeight(1);
          line(akt+6,709,akt+6,709-floatload[i+2]*nasobitel/3);
          stroke(k2);
          strokeWeight(1.4f);
          line(akt+6,709-floatload[i+2]*nasobitel/3,akt+6+h,709-(floatload[i+5]*nasobitel/3));
         }      
        }
      }
      
        // Blanks the first summary box before writing the new figures.
        fill(100);                            
        noStroke();
        rect(900,10,280,77);                  //*výpis dat o načteném signálu
        //*vyhodnocení % odlppření
        float aktualni_suma=0;        
        // The sum of the scaled values is divided by the group count times vztazna; since
        // nasobitel = vztazna/maximum this is the mean group sum as a percentage of maximum. E.g.
        // 100 groups whose raw values total 3500, with maximum 70 and pocet 3: 100*10500/(100*210)
        // = 50 %.
        for(int i=0; i<(floatload.length-4);i++){
          aktualni_suma=aktualni_suma+(floatload[i+2])*nasobitel;
        }
        float proc=((100*aktualni_suma)/((floatload.length-5)/pocet*vztazna));
        String proc1="Lezec přenáší nohama   ";
        String proc2=" %   své hmotnosti.";      
        textFont(font,10);
        fill(255);
        text("Vyhodnocení signálu č.1: ",950,23);
        text(proc1+proc+proc2,910,40);
        // The length shown is the token count minus two, divided by a fixed 182.38.
        text("Délka naměřeného signálu [s]: " +(loadtxt.length-2)/182.38f,910,54);
        text("Počet kanálů v záznamu: "+ pocet,910,68);
        text("Hmotnost lezce: "+ load_graf,910,82);
 
      }
      
      if(event.controller().name()=="nacti 2"){ //* načtení signálů z HDD z druhé zalozky
      // Works like the first loader, with the second colour set and the summary box at y 90.
      String cte = controlP5.get(Textfield.class, "soubor2").getText();
      String cteni = cte + ".txt";
      String[] loadtxt= loadStrings(cteni);
      if (loadtxt == null){
        return;
      }
      float[] floatload= new float[loadtxt.length];
      
      for (int i=4; i<floatload.length-4; i++) {
        floatload[i]=PApplet.parseFloat(loadtxt[i]);  
      }
      int pocet= PApplet.parseInt(loadtxt[1]);  // *nastavení podle naměřené dokumentace
      float load_graf= PApplet.parseFloat(loadtxt[3]); // hmotnost lezce
      maximum=load_graf;
      controlP5.controller("CH").setValue(pocet);
      int n=loadtxt.length-2;
      float akt=0;
      // The step is taken from the current pocetkanalu rather than from the loaded count.
      float h=((width-20)/PApplet.parseFloat(n))*pocetkanalu;
      nasobitel=vztazna/maximum;
      if (graf){   
        if (pocet==1) {
          for (int i=0; i<n-2; i++) {
          akt=akt+h;
          stroke (k4, 42);
          strokeWeight(1);
          line(akt+6,439,akt+6,439-floatload[i+1]*nasobitel);
          stroke(k5);
          strokeWeight(1.4f);
          line(akt+6,439-floatload[i+1]*nasobitel,akt+6+h,439-(floatload[i+2]*nasobitel));
          }
        }
      
        if (pocet==2){
          for (int i=0; i<n-2; i=i+2) {
          akt=akt+h;
          float toto=floatload[i]+floatload[i+1];
          float totajich=floatload[i+2]+floatload[i+3];
          stroke (k4,42);
          strokeWeight(1);
          line(akt+6,439,akt+6,439-toto*nasobitel);
          stroke(k5);
          strokeWeight(1.4f);
          line(akt+6,439-toto*nasobitel,akt+6+h,439-totajich*nasobitel);
          }
        }
        if (pocet==3){
          for (int i=0; i<n-5; i=i+3) {
          akt=akt+h;
          float toto=floatload[i]+floatload[i+1]+floatload[i+2];
          float totajich=floatload[i+3]+floatload[i+4]+floatload[i+5];
          stroke (k4,42);
          strokeWeight(1);
          line(akt+6,439,akt+6,439-toto*nasobitel);
          stroke(k5);
          strokeWeight(1.4f);
          line(akt+6,439-toto*nasobitel,akt+6+h,439-totajich*nasobitel);
          if (toto>prah){
          stroke (podtrh2,50);
          strokeWeight(3);
          line(akt+6,442,akt+6,448);
          }}
        }
      }
      else{
        if (pocet==1) {
          for (int i=0; i<n-4; i++) {
          akt=akt+h;
          stroke (k4,42);
          strokeWeight(1);
          line(akt+6,439,akt+6,439-floatload[i+1]*nasobitel);
          stroke(k5);
          strokeWeight(1.4f);
          line(akt+6,439-floatload[i+1]*nasobitel,akt+6+h,439-(floatload[i+2]*nasobitel));
          }
        }
        if (pocet==2){
          for (int i=1; i<n-4; i=i+2) {
            akt=akt+h;
            stroke (k4,42);
            strokeWeight(1);
            line(akt+6,439,akt+6,439-floatload[i]*nasobitel/2);
            stroke(k5);
            strokeWeight(1.4f);
            line(akt+6,439-floatload[i]*nasobitel/2,akt+6+h,439-(floatload[i+2]*nasobitel)/2);
            stroke (k4,42);
            strokeWeight(1);
            line(akt+6,709,akt+6,709-floatload[i+1]*nasobitel/2);
            stroke(k5);
            strokeWeight(1.4f);
            line(akt+6,709-floatload[i+1]*nasobitel/2,akt+6+h,709-(floatload[i+3]*nasobitel)/2);
          }
        }
        if (pocet==3){
          for (int i=1; i<n-4; i=i+3) {
          akt=akt+h;
          stroke (k4,42);
          strokeWeight(1);
          line(akt+6,349,akt+6,349-floatload[i]*nasobitel/3);
          stroke(k5);
          strokeWeight(1.4f);
          line(akt+6,349-floatload[i]*nasobitel/3,akt+6+h,349-(floatload[i+3]*nasobitel/3));
          stroke (k4,42);
          strokeWeight(1);
          line(akt+6,529,akt+6,529-floatload[i+1]*nasobitel/3);
          stroke(k5);
          strokeWeight(1.4f);
          line(akt+6,529-floatload[i+1]*nasobitel/3,akt+6+h,529-(floatload[i+4]*nasobitel/3));
      
          stroke (k4,42);
          strokeWeight(1);
          line(akt+6,709,akt+6,709-floatload[i+2]*nasobitel/3);
          stroke(k5);
          strokeWeight(1.4f);
          line(akt+6,709-floatload[i+2]*nasobitel/3,akt+6+h,709-(floatload[i+5]*nasobitel/3));
          }      
        }
      }
        fill(100);                 //*výpis dat o signálu
        noStroke();
        rect(900,90,280,77);
         //*vyhodnoceni % odlepeni
        float aktualni_suma=0;
        // Here the raw values are summed and divided by load_graf, which gives the same percentage
        // as the first loader's scaled form.
        for(int i=0; i<(floatload.length-4);i++){
          aktualni_suma=aktualni_suma+floatload[i+2];
        }
        println(floatload);
        float proc=((100*aktualni_suma)/((floatload.length-5)/pocet*load_graf));
        String proc1="Lezec přenáší nohama   ";
        String proc2=" %   sve hmotnosti.";
        println("tady tady tadyyy");
        println(load_graf);
        textFont(font,10);
        fill(255);
        text("Vyhodnocení signálu č.2: ",950,103);
        text(proc1+proc+proc2,910,120);
        text("Délka naměřeného signálu [s]: " +(loadtxt.length-2)/182.38f,910,134);
        text("Počet kanálů v záznamu: "+ pocet,910,148);
        text("Hmotnost lezce: "+ load_graf,910,162);
 
      }
    if (event.controller().name()=="kalibrace1"){
      // Starting the pass resets the cursor, forces the summed view and sets nasobitel to 1, so
      // the sums are plotted unscaled.
      if (event.controller().value()==1){
        kalibrace=true;
        pozice=6;
        graf=true;
        prekresleni();
        nasobitel=1;
      }
      else{
        // Stopping takes the largest logged sum as maximum and rescales to it. kalibr is reset to
        // "0", so the next pass's list begins with a 0 entry and its maximum is never below 0.
        kalibrace=false;
        kalibr=trim(kalibr);
        String[] list= split(kalibr,' ');
        float[] floatlist= new float[list.length];
        for(int i=0;i<floatlist.length;i++){
        floatlist[i]=PApplet.parseFloat(list[i]);
        }
        maximum=max(floatlist);
        textFont(font,10);      
        fill(255);
        text("hmotnost: "+ maximum,270,15);
        kalibr="0";
        nasobitel=vztazna/maximum;
      }
     }   
     
     if (event.controller().name()=="kalibrace2"){
       // The offsets are zeroed at the start so the raw readings are mapped from 0 during the
       // pass, and the sums start from 0.
       if (event.controller().value()==1){
         kalibrace2=true;
         pozice=6;
         nasobitel=1;
         graf=true;
         prekresleni();
         a4=0;
         a3=0;
         a2=0;
         a1=0;
         kalib_kanal4=0;
         kalib_kanal3=0;
         kalib_kanal2=0;
         kalib_kanal1=0;
       }
       else{
         // Each offset is the rounded-up mean raw reading over the pozice-6 frames summed since
         // the pass reset the cursor to 6.
         kalibrace2=false;
         a1=ceil(kalib_kanal1/(pozice-6));
         a2=ceil(kalib_kanal2/(pozice-6));
         a3=ceil(kalib_kanal3/(pozice-6));
         a4=ceil(kalib_kanal4/(pozice-6));
         pozice=6;
       }
      
     }
    
    // Clears the plot, discards the unsaved record and returns to unscaled plotting.
    if (event.controller().name()=="vycisti"){
      prekresleni();
      signalcely=" ";
      nasobitel=1;
    }
}} // *** konec CONTROLEVENT} 
  /**
   * Starts the sketch under its class name and passes any command-line arguments on to Processing.
   */
  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "yes_pde" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
