/*
 * Shows a modal, undecorated multiple-choice question with four radio buttons and a 60-second
 * countdown, then reports the result through answeredCorrectly. Field initializers fetch a
 * question and its wrong answers from TriviaQuestion and place one or two right answers at random
 * slots; init then builds the panels from them. A thread started before the modal setVisible runs
 * ask, which counts down and calls answer if time runs out. Otherwise the first radio selection
 * goes through itemStateChanged, which calls answer. answer works on its own thread: it clears the
 * choices, shows the outcome with optional sounds, waits, then hides the dialog, and that lets the
 * constructor return.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

public class TriviaBox extends JDialog implements ItemListener {
  String descriptionText =
    "Who do you know?  Answer correctly and get another turn.";
  String questionText = "Who wrote the book of love?";
  /**
   * Set only in itemStateChanged, when the first selection is a right answer; callers read it
   * after the constructor returns.
   */
  public boolean answeredCorrectly = false;
  
  JFrame parent = null;
  JPanel mainPanel = new JPanel();
  JPanel descriptionPanel = new JPanel();
  JPanel questionPanel = new JPanel();
  JPanel answerPanel = new JPanel();
  JLabel descriptionLabel = null;
  JLabel timeLabel = new JLabel();
  JLabel correctLabel = new JLabel();
  JLabel correctLabel2 = new JLabel();
  JTextArea questionTextArea = null;
  Color backgroundColor = new Color(230, 205, 120);
  ButtonGroup choiceGroup = new ButtonGroup();
  JRadioButton[] choiceButton = new JRadioButton[4];
  /**
   * Field initializers run in declaration order before the constructor body, so every initializer
   * below can use the question fetched here.
   */
  QandA questionAndAnswer = TriviaQuestion.getQuestion();
  boolean multipleCorrectAnswers = 
    questionAndAnswer.multipleCorrectAnswers;
  /**
   * Gives 0 to 3, each a quarter of the time.
   */
  int correctAnswer = (int) (Math.random() * 4);
  /**
   * When two answers are right, the second one goes to a different slot: 0 maps to 2, 1 to 3, 2 to
   * 1 and 3 to 0. With one right answer this equals correctAnswer, so both checks in
   * itemStateChanged point at the same button.
   */
  int correctAnswer2 = 
     !multipleCorrectAnswers ? correctAnswer :
       correctAnswer == 0 ? 2 : correctAnswer == 1 ? 3 : correctAnswer == 2 ? 1 : 0;
  /**
   * The displayed choice drops everything from the first "(" on and is then trimmed, so "Name
   * (note)" shows as "Name". The result messages still use the full answer text.
   */
  int parenthesisOffset = questionAndAnswer.answer.indexOf("(");
  String rightAnswer = (parenthesisOffset > -1) ? 
    questionAndAnswer.answer.substring(0, parenthesisOffset).trim() :
    questionAndAnswer.answer;
  int parenthesisOffset2 = questionAndAnswer.answer2.indexOf("(");
  String rightAnswer2 = (parenthesisOffset2 > -1) ?
    questionAndAnswer.answer2.substring(0, parenthesisOffset2).trim() :
    questionAndAnswer.answer2;
  String answerSelected = null;
  /**
   * init takes these wrong answers in order through wrongAnswerIndex: two of them when there are
   * two right answers, three otherwise.
   */
  String[] wrongAnswer = TriviaQuestion.getWrongAnswers(rightAnswer,
                                                        rightAnswer2,
                                                        questionAndAnswer.category,
                                                        questionAndAnswer.gender);
  int wrongAnswerIndex = 0;

  /**
   * Set by itemStateChanged on the event thread and polled by ask on its own thread; volatile lets
   * the countdown loop see it.
   */
  volatile boolean answered = false;

  public TriviaBox(JFrame parent) {
    setLayout(new BorderLayout());
    this.parent = parent;
    init();
  }

  private void init() {
    Dimension parentSize = parent.getSize();
    Point parentLocation = parent.getLocation();
    Dimension size = new Dimension(540, 342);
    BoxLayout answerLayout = null;

    setSize(size);
    setUndecorated(true);

    // Define the description label.
    mainPanel.setBackground(backgroundColor);
    getContentPane().add(mainPanel);
    descriptionPanel.setBackground(backgroundColor);
    descriptionLabel = new JLabel(descriptionText);
    descriptionLabel.setFont(new Font("Serif", Font.BOLD, 16));
    descriptionPanel.add(descriptionLabel);
    mainPanel.add(descriptionPanel, BorderLayout.NORTH);

    // Define the question field.
    questionPanel.setBackground(backgroundColor);
    questionTextArea = new JTextArea(questionAndAnswer.question, 5, 35);
    questionTextArea.setLineWrap(true);
    questionTextArea.setWrapStyleWord(true);
    questionTextArea.setAlignmentX(5.0f);
    questionTextArea.setAlignmentY(5.0f);
    questionTextArea.setBackground(backgroundColor);
    questionTextArea.setEditable(false);
    questionTextArea.setFont(new Font("Serif", Font.BOLD, 16));
    questionPanel.add(questionTextArea);
    mainPanel.add(questionPanel, BorderLayout.CENTER);

    // Define the question choices.
    answerPanel.setBackground(backgroundColor);
    answerLayout = new BoxLayout(answerPanel, BoxLayout.Y_AXIS);
    answerPanel.setLayout(answerLayout);
    // Fills the four slots. With one right answer and correctAnswer 2, the choices are wrong,
    // wrong, right, wrong. With two right answers, correctAnswer2 is checked first, but it never
    // equals correctAnswer, so each slot gets exactly one label.
    for (int inc = 0; inc < choiceButton.length; inc++) {
      if (multipleCorrectAnswers) {
        if (inc == correctAnswer2) {
          choiceButton[inc] = new JRadioButton(rightAnswer2);
        }
        else if (inc == correctAnswer) {
          choiceButton[inc] = new JRadioButton(rightAnswer);
        }
        else {
          choiceButton[inc] = new JRadioButton(wrongAnswer[wrongAnswerIndex++]);
        }
      }
      else {
        if (inc == correctAnswer) {
          choiceButton[inc] = new JRadioButton(rightAnswer);
        }
        else {
          choiceButton[inc] = new JRadioButton(wrongAnswer[wrongAnswerIndex++]);
        }
      }
      choiceButton[inc].setFont(new Font("Serif", Font.BOLD, 16));
      choiceGroup.add(choiceButton[inc]);
      // Every button reports to itemStateChanged, including selections made by the demo thread in
      // ask, so a scripted pick is handled the same way as a click.
      choiceButton[inc].addItemListener(this);
      choiceButton[inc].setBackground(backgroundColor);
      answerPanel.add(choiceButton[inc]);
    }
    timeLabel.setText("60 seconds remaining.");
    timeLabel.setFont(new Font("Serif", Font.BOLD, 16));
    timeLabel.setBackground(backgroundColor);
    answerPanel.add(timeLabel);
    mainPanel.add(answerPanel, BorderLayout.SOUTH);

    // Centres the dialog over the parent and shifts it 35 pixels right: with parent x 0 and width
    // 1024, x = 512 - 270 + 35 = 277. The vertical offset is 80 in full screen, otherwise 105.
    if (Board3D.fullScreen) {
      setLocation(parentLocation.x + ((parentSize.width / 2) - (size.width / 2)) + 35, 
                  parentLocation.y + 80);
    }
    else {
      setLocation(parentLocation.x + ((parentSize.width / 2) - (size.width / 2)) + 35, 
                  parentLocation.y + 105);
    }
    mainPanel.setDoubleBuffered(true);
    doLayout();
    setModal(true);

    // Started before setVisible because setVisible(true) on a modal dialog blocks until answer's
    // thread hides it.
    new Thread() {
      public void run() {
        ask();
      }
    }.start();

    setVisible(true);
  }

  private void ask() {
    long startTime = System.currentTimeMillis();
    long currentTime = System.currentTimeMillis();
    int secondsRemaining = 60;

    timedOut = false;

    // Demo mode picks a random choice after 7.5 seconds, and selecting it fires itemStateChanged
    // like a click. The pick skews toward slots 0-2: slot 3 comes up about 14% of the time.
    if (Board3D.demo) {
      new Thread() {
        public void run() {
          int choice = (int) (Math.random() * 3.4999);

          try {
            Thread.sleep(7500);
          }
          catch (Exception e) { }

          choiceButton[choice].setSelected(true);
        }
      }.start();
    }

    // Time comes from the wall clock, so the 250 ms sleeps set only how often the label refreshes.
    // The loop ends when a pick arrives or when 61 whole seconds have passed and secondsRemaining
    // drops to -1.
    while (secondsRemaining >= 0 && !answered) {
      currentTime = System.currentTimeMillis();
      secondsRemaining =
        60 - (int) ((currentTime - startTime) / 1000);
      try {
        Thread.sleep(250);
      }
      catch (Exception e) { }
      timeLabel.setText("" + secondsRemaining + " seconds remaining.");
      timeLabel.repaint();
    }

    // timedOut is set before answer is called, so answer's thread shows the time-up message
    // instead of the incorrect one.
    if (!answered) {
      timedOut = true;
      answer();
    }
  }

  /**
   * Reset at the start of ask and read by answer's thread to choose between the time-up and
   * incorrect messages.
   */
  boolean timedOut = false;

  private void answer() {

    // Runs on a separate thread so the sleeps below do not block the caller, which is either the
    // event thread through itemStateChanged or the countdown thread in ask.
    new Thread() {
      public void run() {
      
        // In demo mode it waits 2 seconds first, so the scripted pick stays visible before the
        // choices are cleared.
        if (Board3D.demo) {
          try {
            Thread.sleep(2000);
          }
          catch (Exception e) { }
        }

        // Removes the choices and the timer, then revalidates and repaints so the panel redraws
        // empty before the result text appears.
        answerPanel.removeAll();
        answerPanel.revalidate();
        answerPanel.repaint();

        // The category sound, the sound for answers beginning with one of the listed names, and
        // the sound for the last name check can each play, in that order. Each is followed by an
        // 800 ms pause before the result is shown.
        if (Board3D.soundOn &&
            (questionAndAnswer.category == QandA.SUPERMODEL ||
             questionAndAnswer.category == QandA.CELEBUTANTE)) {
          try {
            SoundPlayer.play("Model.snd");
            Thread.sleep(800);
          }
          catch (Exception e) { }
        }

        if (Board3D.soundOn &&
            (questionAndAnswer.answer.startsWith("Tom Cruise") ||
             questionAndAnswer.answer.startsWith("John Travolta") ||
             questionAndAnswer.answer.startsWith("Jenna Elfman") ||
             questionAndAnswer.answer.startsWith("Anne Archer") ||
             questionAndAnswer.answer.startsWith("Chick Corea") ||
             questionAndAnswer.answer.startsWith("Chris Masterson") ||
             questionAndAnswer.answer.startsWith("Danny Masterson") ||
             questionAndAnswer.answer.startsWith("Corin Nemec") ||
             questionAndAnswer.answer.startsWith("Edgar Winter") ||
             questionAndAnswer.answer.startsWith("Isaac Hayes") ||
             questionAndAnswer.answer.startsWith("Kelly Preston") ||
             questionAndAnswer.answer.startsWith("Lisa Marie Presley") ||
             questionAndAnswer.answer.startsWith("Priscilla Presley") ||
             questionAndAnswer.answer.startsWith("Leah Remini") ||
             questionAndAnswer.answer.startsWith("Catherine Bell") ||
             questionAndAnswer.answer.startsWith("Kirstie Alley"))) {
          try {
            SoundPlayer.play("Scan.snd");
            Thread.sleep(800);
          }
          catch (Exception e) { }
        }

        if (Board3D.soundOn && questionAndAnswer.answer.indexOf("Michael Jackson") > -1) {
          try {
            SoundPlayer.play("WhosBad.snd");
            Thread.sleep(800);
          }
          catch (Exception e) { }
        }

        if (answeredCorrectly) {
          if (multipleCorrectAnswers) {
            // itemStateChanged stores the rightAnswer object itself when the first right slot is
            // picked, so this reference check chooses which of the two full answers to display.
            if (answerSelected == rightAnswer) {
              questionTextArea.setText("Correct! " + questionAndAnswer.answer +
                                       "\nRoll again...");
            }
            else {
              questionTextArea.setText("Correct! " + questionAndAnswer.answer2 +
                                       "\nRoll again...");
            }
          }
          else {
            questionTextArea.setText("Correct! " + questionAndAnswer.answer +
                                     "\nRoll again...");
          }
          if (Board3D.soundOn) {
            if (questionAndAnswer.question.indexOf("Kennedy") > -1) {
              try {
                SoundPlayer.play("Kennedy.snd");
              }
              catch (Exception e) { }
            }
            else {
              try {
                SoundPlayer.play("Applause.snd");
              }
              catch (Exception e) { }
            }
          }

          try {
            // The display time grows by 50 ms per answer character: a 20-character answer stays up
            // for 4000 + 1000 = 5 seconds here, and for 7 seconds in the two branches below.
            int extraDelay = questionAndAnswer.answer.length() * 50;
            Thread.sleep(4000 + extraDelay);
          }
          catch (Exception e) { }

        } // answeredCorrectly
        else if (timedOut) {
          questionTextArea.setText("Your time is up!   The correct answer is " + 
                                   questionAndAnswer.answer);
          if (Board3D.soundOn) {
            if (questionAndAnswer.question.indexOf("Kennedy") > -1) {
              try {
                SoundPlayer.play("Kennedy.snd");
              }
              catch (Exception e) { }
            }
            else {
              try {
                SoundPlayer.play("OohAhh.snd");
              }
              catch (Exception e) { }
            }
          }

          try {
            int extraDelay = questionAndAnswer.answer.length() * 50;
            Thread.sleep(6000 + extraDelay);
          }
          catch (Exception e) { }

        }
        else {
          questionTextArea.setText(answerSelected + " is incorrect!   The correct answer is " + 
                                   questionAndAnswer.answer);
          if (Board3D.soundOn) {
            if (questionAndAnswer.question.indexOf("Kennedy") > -1) {
              try {
                SoundPlayer.play("Kennedy.snd");
              }
              catch (Exception e) { }
            }
            else {
              try {
                SoundPlayer.play("OohAhh.snd");
              }
              catch (Exception e) { }
            }
          }

          try {
            int extraDelay = questionAndAnswer.answer.length() * 50;
            Thread.sleep(6000 + extraDelay);
          }
          catch (Exception e) { }
        }
    
        // Hiding the modal dialog releases the constructor's setVisible(true), so control returns
        // to the caller with answeredCorrectly already set.
        setVisible(false);
      }
    }.start();
    

  }

  public void itemStateChanged(ItemEvent event) {
    JRadioButton radioButton = (JRadioButton) event.getItem();

    // Only the first pick counts; later picks and their deselections change nothing.
    if (answered) {
      return;
    }
    // Stored before the state check. For a right pick it is replaced by rightAnswer or
    // rightAnswer2, which answer's reference check relies on; a wrong pick keeps the button's
    // label for the incorrect message.
    answerSelected = radioButton.getText();

    if (event.getStateChange() == ItemEvent.SELECTED) {
      answered = true;

      // correctAnswer is checked first; with a single right answer, correctAnswer2 is the same
      // slot, so the second branch only matters when there are two right answers.
      if (radioButton == choiceButton[correctAnswer]) {
        answeredCorrectly = true;
        answerSelected = rightAnswer;
        
      }
      else if (radioButton == choiceButton[correctAnswer2]) {
        answeredCorrectly = true;
        answerSelected = rightAnswer2;
      }
    }

    // Called once, for the first pick.
    answer();
  }
   
}
