/*
 * Loads the trivia bank and serves questions and multiple-choice distractors, all from static
 * state. initialize copies each line of bin/Trivia.txt into bin/tv.bin through QuotableEncoder. It
 * then calls readQuestions, which decodes that file, builds QandA entries from prefixed lines,
 * drops duplicates through a HashSet and shuffles them. getQuestion walks the shuffled array in a
 * circle, and getWrongAnswers draws distractors from getAllAnswersExcept. initialize has to run
 * first, since both of those index questionsAndAnswers up to questionCount.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Vector;

public class TriviaQuestion 
{
  /**
   * Shuffled question bank, filled by readQuestions and replaced wholesale by randomizeQuestions;
   * questionCount is kept equal to its length.
   */
  static QandA questionsAndAnswers[] = null;
  static int questionCount = 0;
  /**
   * Index of the next question getQuestion hands out; it wraps to 0 at questionCount.
   */
  static int currentQuestion = 0;
  /**
   * Writer and encoder are used only during initialize, between createEncodedFile and
   * closeEncodedFile.
   */
  static FileWriter encodedFile = null;
  static QuotableEncoder encoder = null;

  
  public static void initialize() throws Exception
  {
    FileReader rawQuestions;
    BufferedReader reader;
    String question = null;


    question = null;
    rawQuestions = null;
    reader = null;

    // If Trivia.txt can't be opened, createEncodedFile is never reached, reader stays null and the
    // copy loop is skipped, so readQuestions reads whatever bin/tv.bin already holds.
    try
    {
      rawQuestions = new FileReader("bin/Trivia.txt");
      reader = new BufferedReader(rawQuestions);
      createEncodedFile();
    }
    catch (Exception error)
    {
    }


    while (reader != null)
    {
      try
      {
        question = reader.readLine();
        if (question == null)
        {
          break;
        }
        writeEncoded(question);
      }
      catch (IOException error)
      {
        error.printStackTrace();
        break;
      }
    }

    if (encodedFile != null)
    {
      closeEncodedFile();
    }

    // When reader is null this throws and the empty catch absorbs it, so control still reaches
    // readQuestions.
    try
    {
     reader.close(); 
     rawQuestions.close();
    }
    catch (Exception ex)
    {
    }

    // now read the encoded input questions
    readQuestions();

  }
  
  public static void readQuestions() throws Exception
  {
    QandA qanda = null;
    String line = null;
    String lower = null;
    String question = null;
    String answer = null;
    String answer2 = null;
    // Repeated questions collapse to one here, as far as QandA's equals and hashCode treat them as
    // equal.
    HashSet < QandA > uniqueness = new HashSet < QandA > ();

    FileReader rawQuestions = new FileReader("bin/tv.bin");
    BufferedReader reader = new BufferedReader(rawQuestions);
    QuotableDecoder decoder = new QuotableDecoder();

    question = null;
    answer = null;

    try{
      // Each line is decoded and dispatched on its lowercased prefix, while the text is cut from
      // the original line, so its case is kept. A q or q2 line only records the question, and
      // ma1/fa1 only records the first answer. An entry is built when ma2/fa2 or ma/fa arrives,
      // pairing it with the most recent question and answer. Lines with no known prefix are
      // ignored.
      for(;;)
      {
        line = reader.readLine();
        if (line == null)
        {         
          // end of file
          break;
        }
        line = decoder.decode(line);
        lower = line.toLowerCase();
        if (lower.startsWith("q2:")) // question with a two-part answer 
        {
          question = line.substring(3).trim();
        }
        else
        {
          if (lower.startsWith("q:")) // simple question with a one-part answer for one gender or the other 
          {
            question = line.substring(2).trim();
          }
          else
          {
            if (lower.startsWith("ma1:")) // male answer 1 
            {
              answer = line.substring(4).trim();
            }
            else
            {
              if (lower.startsWith("fa1:")) // female answer 1 
              {
                answer = line.substring(4).trim();
              }
              else
              {
                if (lower.startsWith("ma2:")) // male answer 2 
                {
                  // Two-part entry built from the question and first answer left by earlier lines;
                  // for example, the sequence q2, ma1, ma2 yields one male QandA holding both
                  // answers.
                  answer2 = line.substring(4).trim();
                  qanda = new QandA(question, answer, answer2, QandA.MALE);
                  uniqueness.add(qanda);
                }
                else
                {
                  if (lower.startsWith("fa2:")) // female answer 2
                  {
                    answer2 = line.substring(4).trim();
                    qanda = new QandA(question, answer, answer2, QandA.FEMALE);
                    uniqueness.add(qanda);
                  }
                  else
                  {
                    if (lower.startsWith("ma:")) // simple male answer 
                    {
                      answer = line.substring(3).trim();
                      qanda = new QandA(question, answer, QandA.MALE);
                      uniqueness.add(qanda);
                    }
                    else
                    {
                      if (lower.startsWith("fa:")) // simple female answer
                      {
                        answer = line.substring(3).trim();
                        qanda = new QandA(question, answer, QandA.FEMALE);
                        uniqueness.add(qanda);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    catch (IOException error)
    {
      error.printStackTrace();
    }

    try
    {
      reader.close();          
      rawQuestions.close();
    }
    catch (Exception error)
    {
    }

    // The set's iteration order is unspecified, so the array is shuffled right after.
    questionsAndAnswers = new QandA[uniqueness.size()];
    uniqueness.toArray(questionsAndAnswers);
    questionCount = questionsAndAnswers.length;

    randomizeQuestions();

    System.out.println("There are now " + questionCount + " questions.");

  }

  /**
  *
  * @return The next question in the shuffled order
  */
  public static QandA getQuestion()
  {
    // Without a license, only entries whose questionNumber is 49 or below are served; the inner
    // loop keeps advancing the circular index past higher numbers.
    boolean limit = !Settings.isLicensed();
    QandA q = null;

    if(!limit)
    {
      q = questionsAndAnswers[currentQuestion];
      currentQuestion++;
      if (currentQuestion >= questionCount)
      {
        currentQuestion = 0;
      }
    }
    else
    {
      q = questionsAndAnswers[currentQuestion];
      currentQuestion++;
      if (currentQuestion >= questionCount)
      {
        currentQuestion = 0;
      }

      while(q.questionNumber > 49)
      {
        q = questionsAndAnswers[currentQuestion];
        currentQuestion++;
        if(currentQuestion >= questionCount )
        {
          currentQuestion = 0;
        }
      }
    }
    System.out.println("\nQuestion "+q.questionNumber+": "+q.question);
    return q;
  }

  private static String[] getAllAnswersExcept(int category, int gender, String answerText, String answerText2)
  {
     // Three distractors are needed for a one-answer question and two when a second correct answer
     // is given, matching the draw count in getWrongAnswers.
     int answersSought = answerText2.equals("") ? 3 : 2;
     Vector < String > answers = new Vector < String > ();
     String answerArray[] = null;
     int inc;

     String testAnswerText = null;

//     deliberately, the distractors had better be from the right category and gender first, then fill out from others

      for(inc = 0; inc < questionCount; inc++)
      {
        testAnswerText = null;

        // An entry whose answer can't be read is logged and skipped rather than ending the scan.
        try
        {
          testAnswerText = questionsAndAnswers[inc].shortAnswer;
        }
        catch (Exception ex)
        {
          System.out.println("Unable to access question " + inc + "'s answer.");
          try
          {
            System.out.println("Question " + inc + ":" + questionsAndAnswers[inc].question);
          }
          catch (Exception ey){}
          ex.printStackTrace();
          continue;
        }
        // First pass keeps every answer text from the same category and gender. It skips entries
        // flagged multipleCorrectAnswers, either correct text and repeats. It does not stop at
        // answersSought, so it can return more than needed.
        if ((questionsAndAnswers[inc].category == category) && (questionsAndAnswers[inc].gender == gender))
        {
          if ((!questionsAndAnswers[inc].multipleCorrectAnswers) && !testAnswerText.equals(answerText))
          {
            if ((!testAnswerText.equals(answerText2)) && (!answers.contains(testAnswerText)))
            {
              answers.add(testAnswerText);
            }
          }
        }
      }
      System.out.println("There were "+answers.size()+" other questions from the same category and gender.");

      // Only when the first pass falls short does a second pass take the same gender from other
      // categories, stopping once answersSought is reached. For example, 1 found in the first pass
      // plus 2 more gives 3 for a one-answer question.
      if (answers.size() < answersSought) // pad them out with others of the right gender from other categories
      {
      for(inc = 0; inc < questionCount; inc++)
      {
        testAnswerText = null;

        try
        {
          testAnswerText = questionsAndAnswers[inc].shortAnswer;
        }
        catch (Exception ex)
        {
          System.out.println("Unable to access question " + inc + "'s answer.");
          try
          {
            System.out.println("Question " + inc + ":" + questionsAndAnswers[inc].question);
          }
          catch (Exception ey){}
          ex.printStackTrace();
          continue;
        }
        if ((questionsAndAnswers[inc].category != category) && (questionsAndAnswers[inc].gender == gender))
        {
          if ((!questionsAndAnswers[inc].multipleCorrectAnswers) && !testAnswerText.equals(answerText))
          {
            if ((!testAnswerText.equals(answerText2)) && (!answers.contains(testAnswerText)))
            {
              answers.add(testAnswerText);
              if (answers.size() >= answersSought)
              {
                break;
              }
            }
          }
        }
      }
      System.out.println("There were "+answers.size()+" other questions from other categories.");
      }

      answerArray = new String[answers.size()];
      answers.toArray(answerArray);
      return answerArray;
  }

  /**
   * Draws 3 distinct entries at random from the candidates, or 2 when there is a second correct
   * answer. The draw retries until each pick is new. With fewer distinct candidates than that it
   * never finishes.
   */
  public static String[] getWrongAnswers( String correctAnswer, String altCorrectAnswer, int category, int gender)
  {
    String nextAnswer = null;
    // There are always three slots; when altCorrectAnswer is non-empty only two are filled and the
    // last stays null.
    String wrongAnswers[] = new String[3];
    int loop;
    int uniqueLoop;
    int questionNumber = 0;
    boolean unique = false;
    String[] possibles = getAllAnswersExcept(category, gender, correctAnswer, altCorrectAnswer);
    int possibleCount = possibles.length;

    for(loop = 0; loop < (altCorrectAnswer.equals("") ? 3 : 2); loop++)
    {
      unique = false;
      
      while (!unique)
      {
        // Math.random() lies in [0,1), so with 5 candidates the index is 0 to 4.
        questionNumber = (int)(Math.random() * possibleCount);

        nextAnswer = possibles[questionNumber];
        unique = true;
        for(uniqueLoop = 0; uniqueLoop < loop; uniqueLoop++)
        {
          if (nextAnswer.equals(wrongAnswers[uniqueLoop]))
          {
            unique = false;
          }
        }
        // A pick equal to an earlier slot or to either correct answer is rejected, and the draw
        // repeats.
        if (unique && (!nextAnswer.equals(correctAnswer)) && (!nextAnswer.equals(altCorrectAnswer)))
        {
          wrongAnswers[loop] = nextAnswer;
        }
        else
        {
          unique = false;
        }
      }
    }

    return wrongAnswers;  
  }

  private static void createEncodedFile()
  {
    // FileWriter without append replaces any earlier bin/tv.bin; the encoder is created even if
    // opening the file fails.
    String fileName = "bin/tv.bin";

    encoder = new QuotableEncoder();
    try
    {
      encodedFile = new FileWriter(fileName);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }


  private static void writeEncoded(String line)
  {
    if (encoder == null)
    {
      System.out.println("There is no encoder");
    }
    if (encodedFile == null)
    {
      System.out.println("There is no encoded file");
    }
    // Any write failure, including a null writer, ends the program with exit status 0. Each
    // encoded line gets a newline so readQuestions can read the file back line by line.
    try
    {
      encodedFile.write(encoder.encode(line) + "\n");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      System.exit(0);
    }
  }

  private static void closeEncodedFile()
  {
    try
    {
      encodedFile.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private static void randomizeQuestions() // shuffle the question order
  {
    QandA newQuestions[] = new QandA[questionCount];
    int randomIndex = 0;
    int loop = 0;
    int countRemaining = questionCount;
    // Picks a random index among the first countRemaining entries, puts that entry in the next
    // output slot and shifts the tail left over the gap, shrinking the pool by one. The last
    // survivor ends up at index 0. With [A,B,C]: picking 1 gives B and leaves [A,C]; picking 0
    // gives A and leaves [C]; the result is [B,A,C].
    for(loop = 0; loop < (questionCount - 1); loop++)
    {
        randomIndex = (int)(Math.random() * countRemaining);
        newQuestions[loop] = questionsAndAnswers[randomIndex];
        System.arraycopy(questionsAndAnswers, randomIndex + 1, questionsAndAnswers, randomIndex, countRemaining-randomIndex-1);
        countRemaining--;
    }
    newQuestions[questionCount-1] = questionsAndAnswers[0];
    questionsAndAnswers = newQuestions;
  }

}
