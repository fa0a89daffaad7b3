import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import processing.awt.PSurfaceAWT;
import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.data.JSONArray;
import processing.data.JSONObject;

public class SolidLauncher extends PApplet {
  Method method;
  
  int gMouseX = 0;
  int gMouseY = 0;

  float screenPosX;
  float screenPosY;

  float factorX;
  float factorY;
  
  PImage bgimg;
  PImage logoimg;
  PImage minilogo;
  
  PImage closeWindow;
  PImage minimizeWindow;
  PImage windowed;

  float rotation;
  int imgWidth;
  int imgHeight;

  Boolean validWindowMove = false;

  Boolean firstTime = true;
  Boolean hoveringOverButton = false;
  Boolean mouseClick = false;

  String currentTask = "Checking for updates...";
  
   String ver = "0.1.1p1";

  //Game array
  Game[] games = new Game[0];
  ApplicationFuncs application = new ApplicationFuncs();
  
  //Initialize the buttons
  Button[] buttons;

  LoadingThread loadthread;

  public void settings() {
    fullScreen();
  }

  public void mouseClicked() {
    this.mouseClick = true;
  }

  //Setup the generic stuff
  public void setup() {  
    //Set our window size
    surface.setSize(0, 0);
    surface.setSize(500, 700);

    //Set our window position to the center of the screen
    screenPosX = (displayWidth - width)/2;
    screenPosY = (displayHeight - height)/2;

    //Start the loading thread
    loadthread = new LoadingThread();
    loadthread.start();

    //Set our font to Arial
    PFont font = createFont("Arial", 20);
    textFont(font);
  }

  //Method to render the loading screen
  public void renderLoadingScreen() {
    //If our images have loaded
    if (bgimg != null && logoimg != null) {
      //Set the fill to a high number
      fill(255);

      //Reset the frame
      clear();

      //Draw our background
      image(bgimg, 0, 0);

      //Set the alignment so our text is centered on the X and Y
      textAlign(CENTER, CENTER);

      //Set the text size to a fairly large number
      textSize(height*0.05f);

      //Draw the launcher text
      text("Solid Code Launcher", width/2, height/2);

      //Set the text a little smaller
      textSize(35);

      //Move the origin to the middle of the X, near the bottom
      translate(width/2, height-height*0.3f);
       
      //Rotate the drawing
      rotate(rotation);
       
      //Draw the logo so its centered
      image(logoimg, -50, -50);
      
      //Revert the rotation
      rotate(-rotation);
       
      //Draw the current loading task under the logo
      text(currentTask, 0, 150);

      //Increment the rotation amount
      rotation+=0.15f;
      globally();
    } else {
      //If we dont have our images load...
      //Set the fill so our app doesnt burn our eye balls
      fill(150);

      //Draw a square over the whole screen to cover it
      rect(0, 0, width, height);
    }
  }

  public void globally() {
    surface.setLocation((int) screenPosX, (int) screenPosY);
    try {
      Point location = MouseInfo.getPointerInfo().getLocation();
      gMouseX = (int) location.getX();
      gMouseY = (int) location.getY();
    } 
    catch(Exception e) {
      println(e);
    }
  }

  public void mousePressed() {      
    if (mouseY < 25 || currentMenu == 0 || currentMenu == 2) {    
      validWindowMove = true;
    } else {
      validWindowMove = false;
    }

    factorX = mouseX;
    factorY = mouseY;
  }


  public void mouseDragged() {
    if (validWindowMove) {
      screenPosX = MouseInfo.getPointerInfo().getLocation().x-factorX;
      screenPosY = MouseInfo.getPointerInfo().getLocation().y-factorY;
    }
  }

  public class LoadingThread extends Thread {
    @Override
    public void run() {
      //Sleep for 0.1 seconds
      try {
        sleep(100);
      }
      catch(Exception e) {
        println(e);
      }

      //Load our background, logo and resize everything
      PImage bg = loadImage("bg.png");
      PImage logo = loadImage("logo.png");
      minilogo = loadImage("logo.png");

      imgWidth = width;
      imgHeight = height;

      bg.resize(imgWidth, imgHeight);
      logo.resize(100, 100); 
      minilogo.resize(25, 25); 
      //Hand them to the loading screen only once resized
      bgimg = bg;
      logoimg = logo;
      
      PImage icon = loadImage("icon.png");
      surface.setIcon(icon);
  
      windowed = loadImage("data/Graphics/Windowed.png");
      windowed.resize(23, 23);
  
      minimizeWindow = loadImage("data/Graphics/MinimizeWindow.png");
      minimizeWindow.resize(23, 23);
  
      closeWindow = loadImage("data/Graphics/CloseWindow.png");
      closeWindow.resize(23, 23);
      
      //Register the buttons
      buttons = new Button[] { 
        new Button(displayWidth-200-25, 0, 25, 25, color(255, 0, 0), closeWindow, "quitApplication"), 
        new Button(displayWidth-200-50, 0, 25, 25, color(150), windowed, "fullscreenApplication"), 
        new Button(displayWidth-200-75, 0, 25, 25, color(150), minimizeWindow, "minimizeApplication"), 
      };

      //Check for updates
      String newestVer = httpsGet("https://updates.example/launcher/ver");
      if (!newestVer.equals(ver)) {
        //There is a new update

        //Set the current loading task
        currentTask = "Updating launcher...";
        
        //Sleep for a short time, then start the updater and quit
        try {
          sleep(100);
          Runtime.getRuntime().exec(new String[] { sketchPath()+"/updater/Updater.exe" }, null, new File(sketchPath()+"/updater/"));
          exit();
        }
        catch(Exception e) {
          println(e);
          //The updater couldn't start, so go on with this version
          newestVer = ver;
        }
      }
      if (newestVer.equals(ver)) {
        //There isnt a new update, an update wasnt required, or the updater couldn't start
        //Set the current task
        currentTask = "Loading games...";

        //Load our games JSON
        JSONArray jsongames = loadJSONArray("https://updates.example/launcher/games.json");

        //Output the loaded games
        println("Loaded Games:");

        //Loop through each game
        for (int i = 0; i < jsongames.size(); i++) {

          //Check if the installdata file exists (this is what tells us the game is installed or not)
          String path = (dataPath("Games")+"/"+jsongames.getJSONObject(i).getString("name").replace(':', '_')+"/installdata.json");
          println(path);
          File f = new File(path);
          Integer status = 0;

          //If it exists, run more code
          if (f.exists()) {
            //Load the JSON and compare the version to the one specified in the launcher/games.json, if its the same, its up to date, else, it needs to be updated
            JSONObject jsonGameData = loadJSONObject(path);

            //Check if the versions match
            if (jsonGameData.getString("ver").equals(jsongames.getJSONObject(i).getString("ver"))) { 
              //It's installed and it's the current version
              status = 2;
            } else {
              //It's installed but it's outdated
              status = 1;
            }
          } else {
            //It's not installed, status stays 0.
            println("Doesn't exist!");
          }

          //Add the game to our array
          games = arrayGamePush(new Game(jsongames.getJSONObject(i).getString("name"), jsongames.getJSONObject(i).getString("ver"), jsongames.getJSONObject(i).getString("desc"), status, jsongames.getJSONObject(i).getString("exe"), loadImage("data/cache/"+jsongames.getJSONObject(i).getString("name").replace(" ", "_").replace(':', '_')+".png"), jsongames.getJSONObject(i).getString("col1"), jsongames.getJSONObject(i).getString("col2")), games);

          //Debug each game information
          println("Name: "+jsongames.getJSONObject(i).getString("name"));
          println("Version: "+jsongames.getJSONObject(i).getString("ver"));
          println("Description: "+jsongames.getJSONObject(i).getString("desc"));
          println("---");
        }

        //If we are done loading, run our completion code
        completeLoad();

        //Switch to the launcher menu
        currentMenu = 1;
      }
    }
  }

  //Our generic game object class
  class Game {
    String name;
    String trueName;
    String version;
    String description;
    Integer status;
    String mainExecutable;
    PImage bgImage;

    String primaryColor;
    String secondaryColor;

    public Game(String name, String version, String description, Integer status, String mainExecutable, PImage bgImage, String primaryColor, String secondaryColor) {
      this.trueName = name;
      this.name = name.replace(':', '_');
      this.version = version;
      this.description = description;
      this.status = status;
      this.mainExecutable = mainExecutable;

      this.primaryColor = primaryColor;
      this.secondaryColor = secondaryColor;
      //Grey out and blur the image of games that aren't ready to play
      if (status != 2) {
        bgImage.filter(GRAY);
        bgImage.filter(BLUR, 4);
      }
      bgImage.resize(0, 200);
      this.bgImage = bgImage;
    }
  }

  //Our push function
  public static Game[] arrayGamePush(Game item, Game[] oldArray) {
    int len = oldArray.length;
    Game[] newArray =  new Game[len + 1];
    System.arraycopy(oldArray, 0, newArray, 0, len);
    newArray[len] = item;
    return newArray;
  }

  public String httpsGet(String https_url) {
    URL url;
    String returnValue = null;
    try {
      url = new URL(https_url);
      HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
      //dump all the content
      print_https_cert(con);
      returnValue = get_content(con);
    } 
    catch (MalformedURLException e) {
      e.printStackTrace();
    } 
    catch (IOException e) {
      e.printStackTrace();
    }
    return returnValue;
  }

  private void print_https_cert(HttpsURLConnection con) {
    if (con!=null) {
      try {
        System.out.println("Response Code : " + con.getResponseCode());
        System.out.println("Cipher Suite : " + con.getCipherSuite());
        System.out.println("\n");
        Certificate[] certs = con.getServerCertificates();
        for (Certificate cert : certs) {
          System.out.println("Cert Type : " + cert.getType());
          System.out.println("Cert Hash Code : " + cert.hashCode());
          System.out.println("Cert Public Key Algorithm : " + cert.getPublicKey().getAlgorithm());
          System.out.println("Cert Public Key Format : " + cert.getPublicKey().getFormat());
          System.out.println("\n");
        }
      } 
      catch (SSLPeerUnverifiedException e) {
        e.printStackTrace();
      } 
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  //Returns the last line of the response
  public String get_content(HttpsURLConnection con) {
    String returnVal = null;
    if (con!=null) {
      try {
        System.out.println("****** Content of the URL ********");
        BufferedReader br = 
          new BufferedReader(
          new InputStreamReader(con.getInputStream()));
        String input;
        while ((input = br.readLine()) != null) {
          returnVal = input;
        } 
        br.close();
      } 
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    return returnVal;
  }

  //Our method to render the launcher
  public void renderLauncher() {
    //Reset the frame
    clear();
    background(50);

    //Draw the game list
    renderList();

    //Set our top bars colour and set the fill
    stroke(0, 0);
    fill(100); 

    //Draw our top bar
    rect(0, 0, width, 25);

    //Set the tint, so our image isnt faded
    tint(255, 255);

    //Draw our mini logo
    image(minilogo, 0, 0);

    //Rest our fill
    fill(255);
    stroke(255, 255);

    //Loop through each button
    for (Button b : buttons) {
      //Set the fill to the buttons colour and write the font colour
      int newColor = b.col;
      int textColor = 0x000000;
      strokeWeight(0);
      
      //Check if the mouse is within the button's boundries
      hoveringOverButton = false;
      if (mouseX > b.x && mouseX < b.x + b.w && mouseY > b.y && mouseY < b.y + b.h) {
        //We are hovering over the button
        hoveringOverButton = true;
        b.isHovered = true;

        //If the darken color is below 100, increase it by 10
        if (b.currentColor < 100) {
          b.currentColor += 10;
        }

        //If the user has clicked the button, as well as that the mouse is within the boundries
        if (mouseClick) {
          //Run the method for the buton
          b.run();
        }
      } else {
        //If the darken color is above 0, decrease it by 10
        if (b.currentColor > 0) {
          b.currentColor -= 10;
        } else if (b.isHovered) {
          b.currentColor = 0;
          //We have fallen out of buttons state
          b.isHovered = false;
        }
      }

      //Set our new color with darkening applied
      newColor = color(red(b.col)-b.currentColor, green(b.col)-b.currentColor, blue(b.col)-b.currentColor);

      //Apply the stroke weight to our button
      strokeWeight(b.currentStroke);

      //set the fill and draw a square
      fill(newColor);
      rect(b.x, b.y, b.w, b.h);

      //Set the fill to black
      fill(textColor);

      //Set the text size to a large number
      textSize(25);

      //Draw our button image centred
      image(b.image, b.x + 1, b.y + 1);

      //Set the stroke
      stroke(255, 255);
    }

    //Unregister the mouse click
    mouseClick = false;
  }

  //Method to draw the game list to the launcher
  public void renderList() {
    //Set our line thickness at 5 and set the stroke
    strokeWeight(5);
    stroke(255, 255);

    //Left-align the text, centred vertically
    textAlign(LEFT, CENTER);

    //Boolean to check whether or not we are hovering over a text box
    Boolean hover = false;

    //Loop through every game
    for (int i = 0; i < games.length; i++) {
      //Set the stroke to transparent white
      stroke(255, 0);

      //Set the fill
      fill(75);

      //Draw the generic box
      rect(5, 225*i+50, width-10, 200);

      //set the fill to transparent with the background image
      fill(255, 50);
      tint(150, 255);

      //Draw the background image
      image(games[i].bgImage, 5, 225*i+50);

      //Left-align the text, centred vertically
      textAlign(LEFT, CENTER);

      //Set the fill and text size to a large amount
      fill(255, 255);
      textSize(45);

      //Render the name
      text(games[i].trueName, 10, 225*i+75);

      //Set the text size to a decent size
      textSize(25);

      //Render the description
      text(games[i].description, 10, 225*i+125);

      //Reset the text size to 25
      textSize(25);

      //We want the text to be transparent so we can contrast the labels
      fill(255, 150);

      //Draw the game version on the bottom of the label
      text("Game version: "+games[i].version, 10, 225*i+225);

      //We want the text to be centered horizontaly and verticaly on the X and Y
      textAlign(CENTER, CENTER);

      //We want to run a bit of code to set the install/play label
      String status = "Install";

      if (games[i].status == 2) {
        status = "Play";
      } else if (games[i].status == 1) {
        status = "Update";
      }

      //Fill the block
      fill(color(unhex(games[i].primaryColor.substring(1, 3)), unhex(games[i].primaryColor.substring(3, 5)), unhex(games[i].primaryColor.substring(5, 7))));

      //Check if we are hovering
      if (mouseX > 15 && mouseX < 15 + textWidth(status) + 25 && mouseY > 225*i+150 && mouseY < 225*i+150+50) {
        //We established that we are hovering over a button
        hover = true;

        //Apply the secondary colour fill
        fill(color((unhex(games[i].secondaryColor.substring(1, 3))), unhex(games[i].secondaryColor.substring(3, 5)), unhex(games[i].secondaryColor.substring(5, 7))));

        //Check if the user has clicked while hovering
        if (mouseClick && games[i].status == 2) {
          //Print the data path
          println(dataPath("Games")+"/"+games[i].name);

          //Run the start game code
          startGame(dataPath("Games")+"/"+games[i].name, games[i].mainExecutable);
        } else if (mouseClick && (games[i].status == 0 || games[i].status == 1)) {
          //We know the user wants to install the game
          installGame(i);
        }
      }

      //Draw a label with a width that includes the text width plus 12.5 on each side of the text
      rect(15, 225*i+150, textWidth(status)+25, 50);

      //Fill the block with white
      fill(255);
      textSize(25);

      //Draw the text of the button on top
      text(status, 15 + ((textWidth(status)+25)/2), 225*i+175-2);
    }

    //Check if we are currently hovering over a box
    if (hover) {
      cursor(HAND);
    } else {
      cursor(ARROW);
    }

    //Change the fill
    fill(255);

    //Change the text size
    textSize(35);

    //Change the alignment
    textAlign(CENTER, CENTER);
  }

  public void startGame(String path, String gameExe) {
    try {
      println(path+"/"+gameExe);
      Runtime.getRuntime().exec(new String[] { path+"/"+gameExe }, null, new File(path+"/"));
      application.minimizeApplication();
    } 
    catch (Exception e) {
      print(e);
    }
  }

  public void installGame(Integer game) {
    currentTask = "Downloading "+games[game].name+"...";
    openInstaller(game);
  }


  Integer currentMenu = 0;
  Boolean isFullscreen = false;

  public void draw() {
    if (currentMenu == 0) {
      renderLoadingScreen();
    } else if (currentMenu == 1) {
      renderLauncher();
      globally();
    } else if (currentMenu == 2) {
      fill(255);
      renderLoadingScreen();
    }
  }

  public void completeLoad() {
    //Set the surface to a lot less than the screen size to help the window fit in
    surface.setSize(displayWidth-200, displayHeight-200);

    //Set our launcher screen position to the centre of the screen
    screenPosX = (displayWidth - width)/2;
    screenPosY = (displayHeight - height)/2;
  }

  //Writes the game name and version for the installer, then starts it and quits
  public void openInstaller(Integer game) {
    try {
      OutputStream os  = new FileOutputStream(new File(sketchPath()+"/installer/data/inst.sci"));
      os.write((games[game].name+"\u00a7"+games[game].version).getBytes(), 0, (games[game].name+"\u00a7"+games[game].version).getBytes().length);
      os.close();
    } 
    catch (IOException e) {
      e.printStackTrace();
    }
  
  try {
      println(sketchPath()+"/installer/SolidInstaller.exe");
      Runtime.getRuntime().exec(new String[] { sketchPath()+"/installer/SolidInstaller.exe" }, null, new File(sketchPath()+"/installer/"));
      exit();
  } 
  catch (Exception e) {
      println(e);
  }
  }
  
  //Our buttons class
  public class Button {
     int x;
     int y;
     int w;
     int h;
     float currentStroke = 0;
    
     Boolean isHovered = false;
    
     int col;
     int currentColor;
     PImage image;
     String callback;
  
     public Button(int x, int y, int w, int h, int col, PImage image, String callback) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.col = col;
        this.image = image;
        this.callback = callback;
     }
    
     //Invokes the ApplicationFuncs method named by the callback
     public void run(){
         println(callback);
         try {
             method = application.getClass().getMethod(callback);
             try {
                 method.invoke(application);
             } catch (IllegalArgumentException e) {
                 print(e);
             } catch (IllegalAccessException e) {
                 print(e);
             } catch (Exception e) {
                 print(e);
             }
         } catch (SecurityException e) {
             print(e);
         } catch (NoSuchMethodException e) {
             print(e);
         }
     }
  }
  
  public class ApplicationFuncs {
     public void quitApplication() {
         exit();
     }
    
    public void minimizeApplication() {
      ((PSurfaceAWT.SmoothCanvas) ((PSurfaceAWT) surface).getNative()).getFrame().setState(Frame.ICONIFIED); 
    }
    
    public void fullscreenApplication() {
      if (!isFullscreen) {
        surface.setSize(displayWidth, displayHeight);
        
        screenPosX = (displayWidth - width)/2;
        screenPosY = (displayHeight - height)/2;
        
        buttons = new Button[] {
          new Button(displayWidth - 25, 0, 25, 25, color(255, 0, 0), closeWindow, "quitApplication"),
          new Button(displayWidth - 50, 0, 25, 25, color(150), windowed, "fullscreenApplication"),
          new Button(displayWidth - 75, 0, 25, 25, color(150), minimizeWindow, "minimizeApplication")
        };
        isFullscreen = true;
      } else {
        surface.setSize(displayWidth - 200, displayHeight - 200);
        
        screenPosX = (displayWidth - width)/2;
        screenPosY = (displayHeight - height)/2;
        
        buttons = new Button[] {
          new Button(displayWidth - 200 - 25, 0, 25, 25, color(255, 0, 0), closeWindow, "quitApplication"),
          new Button(displayWidth - 200 - 50, 0, 25, 25, color(150), windowed, "fullscreenApplication"),
          new Button(displayWidth - 200 - 75, 0, 25, 25, color(150), minimizeWindow, "minimizeApplication")
        };
        isFullscreen = false;
      }
    }
  }
  public static void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "--present", "--window-color=#666666", "--hide-stop", "SolidLauncher" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
