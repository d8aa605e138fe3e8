/*
 * Tests the trivia bank and the question box. readBank writes lines through QuotableEncoder into
 * bin/tv.bin and has TriviaQuestion reload them, so each test controls the static bank; initialize
 * instead builds tv.bin from bin/Trivia.txt. The tests cover the parsing of question and answer
 * lines, the choice of wrong answers by category and gender, the limit on question numbers while
 * unlicensed, and what a TriviaBox shows after a right or a wrong pick. Sound is turned off once
 * for the whole class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

public class TriviaTest {

  @BeforeClass
  public static void quiet() {
    Board3D.soundOn = false;
  }

  /**
   * Writes the lines to bin/tv.bin, encoded as the game writes them, and reads them back.
   */
  private static void readBank(String... lines) throws Exception {
    // FileWriter uses the platform charset, but encoded lines are printable ASCII only, so the
    // charset does not change the bytes.
    FileWriter writer = new FileWriter("bin/tv.bin");

    for (String line : lines) {
      writer.write(new QuotableEncoder().encode(line) + "\n");
    }
    writer.close();
    TriviaQuestion.readQuestions();
  }

  /**
   * Returns the first loaded entry whose question text matches exactly, or fails with that
   * question.
   */
  private static QandA entry(String question) {
    for (QandA qanda : TriviaQuestion.questionsAndAnswers) {
      if (qanda.question.equals(question)) {
        return qanda;
      }
    }
    throw new AssertionError(question);
  }

  @Test
  public void initializeEncodesTheBankToTvBinAndLoadsIt() throws Exception {
    List<String> raw = Files.readAllLines(Paths.get("bin/Trivia.txt"));

    TriviaQuestion.initialize();
    List<String> encoded = Files.readAllLines(Paths.get("bin/tv.bin"));
    assertEquals(raw.size(), encoded.size());
    for (int inc = 0; inc < raw.size(); inc++) {
      assertEquals(new QuotableEncoder().encode(raw.get(inc)), encoded.get(inc));
    }
    // questionCount must equal the number of lines starting, in any case, with ma:, fa:, ma2: or
    // fa2:, one such line per question.
    assertEquals(raw.stream().filter(line -> line.matches("(?i)(ma|fa|ma2|fa2):.*")).count(),
                 TriviaQuestion.questionCount);
  }

  @Test(timeout = 20000)
  public void readQuestionsParsesEntriesAndDistractorsComeFromTheRightGroupFirst() throws Exception {
    // Nine question lines give eight entries, because the repeated second question is not counted
    // again. Prefixes are read in any case, and a line with no prefix is skipped.
    readBank("q: Which supermodel is first?", "fa: Model One (a note)",
             "Q: Which supermodel is second?", "FA: Model Two",
             "q: Which supermodel is second?", "fa: Model Two",          // a repeat
             "q: Which supermodel is third?", "fa: Model Three",
             "q: Which heiress is this?", "fa: Heiress One",
             "q: Which socialite is this?", "fa: Socialite One",
             "q: Who is the actress?", "fa: Actress One",
             "q: Who is the actor?", "ma: Actor One",
             "comment lines are skipped",
             "q2: Name one of the pair.", "ma1: Pair One", "ma2: Pair Two");

    assertEquals(8, TriviaQuestion.questionCount);
    QandA model = entry("Which supermodel is first?");
    // shortAnswer drops the bracketed note and the space before it.
    assertEquals("Model One (a note)", model.answer);
    assertEquals("Model One", model.shortAnswer);
    assertEquals(QandA.SUPERMODEL, model.category);
    assertEquals(QandA.FEMALE, model.gender);
    assertFalse(model.multipleCorrectAnswers);
    // Heiress and socialite questions both go into CELEBUTANTE.
    assertEquals(QandA.CELEBUTANTE, entry("Which heiress is this?").category);
    assertEquals(QandA.CELEBUTANTE, entry("Which socialite is this?").category);
    QandA pair = entry("Name one of the pair.");
    // ma1 and ma2 make a male question with two right answers, held in answer and answer2.
    assertEquals(QandA.MALE, pair.gender);
    assertTrue(pair.multipleCorrectAnswers);
    assertEquals("Pair One", pair.answer);
    assertEquals("Pair Two", pair.answer2);

    // Two other supermodels fill up with one more woman, never the man or the right answer.
    for (int inc = 0; inc < 20; inc++) {
      List<String> wrong = Arrays.asList(TriviaQuestion.getWrongAnswers("Model Three", "",
                                                                        QandA.SUPERMODEL, QandA.FEMALE));
      assertEquals(3, new HashSet<String>(wrong).size());
      assertTrue(wrong.containsAll(Arrays.asList("Model One", "Model Two")));
      assertFalse(wrong.contains("Actor One") || wrong.contains("Model Three"));
    }

    // The padding scans the whole bank, wherever the other women stand in it.
    TriviaQuestion.questionsAndAnswers = new QandA[] {
      entry("Who is the actress?"), entry("Which supermodel is first?"), entry("Which heiress is this?"),
      entry("Who is the actor?"), entry("Which supermodel is third?") };
    TriviaQuestion.questionCount = 5;
    List<String> wrong = Arrays.asList(TriviaQuestion.getWrongAnswers("Model Three", "",
                                                                      QandA.SUPERMODEL, QandA.FEMALE));
    assertTrue(wrong.containsAll(Arrays.asList("Model One", "Actress One", "Heiress One")));

    // A two-answer question fills two slots, and the padding stops at two distractors.
    wrong = Arrays.asList(TriviaQuestion.getWrongAnswers("Model One", "Heiress One",
                                                         QandA.SUPERMODEL, QandA.FEMALE));
    assertTrue(wrong.containsAll(Arrays.asList("Model Three", "Actress One")));
  }

  @Test
  public void unlicensedPlayServesOnlyQuestionsUpTo49() throws Exception {
    String[] lines = new String[120];

    for (int inc = 0; inc < 60; inc++) {
      lines[inc * 2] = "q: Question " + (inc + 1) + "?";
      lines[inc * 2 + 1] = "ma: Answer " + (inc + 1);
    }
    // entryCount is static, so it is zeroed before this bank is read.
    QandA.entryCount = 0;
    readBank(lines);
    assertFalse(Settings.isLicensed());
    // Two hundred draws, each of which must stay at or below 49.
    for (int inc = 0; inc < 200; inc++) {
      assertTrue(TriviaQuestion.getQuestion().questionNumber <= 49);
    }
  }

  /**
   * Opens a box over a frame, as the game does from its turn thread, and picks a choice.
   */
  private static TriviaBox answer(boolean right) throws Exception {
    JFrame frame = new JFrame();
    frame.setSize(800, 600);
    // The box is built on another thread, so the test thread stays free to find it and click a
    // choice.
    new Thread(() -> new TriviaBox(frame)).start();
    TriviaBox box = GameHarness.waitFor(TriviaBox.class, 10000);
    GameHarness.click(box.choiceButton[right ? box.correctAnswer : GameHarness.wrongChoice(box)]);
    // The result replaces the question text, so a change there shows the pick has been handled.
    GameHarness.waitUntil("the result", 5000,
                          () -> !box.questionTextArea.getText().equals(box.questionAndAnswer.question));
    box.dispose();
    return box;
  }

  @Test
  public void aRightPickEarnsTheTurnAndAWrongOneNamesTheAnswer() throws Exception {
    TriviaQuestion.initialize();

    TriviaBox right = answer(true);
    assertTrue(right.answeredCorrectly);
    assertTrue(right.questionTextArea.getText().startsWith("Correct! "));

    TriviaBox wrong = answer(false);
    assertFalse(wrong.answeredCorrectly);
    assertTrue(wrong.questionTextArea.getText().endsWith(
      "is incorrect!   The correct answer is " + wrong.questionAndAnswer.answer));
    // Each of the four buttons must hold a right answer or one of the wrong answers.
    for (int inc = 0; inc < 4; inc++) {
      String choice = wrong.choiceButton[inc].getText();
      assertTrue(choice, choice.equals(wrong.rightAnswer) || choice.equals(wrong.rightAnswer2) ||
                         Arrays.asList(wrong.wrongAnswer).contains(choice));
    }
  }
}
