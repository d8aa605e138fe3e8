/**
 * One trivia entry: a question, its answer or two answers, the gender of the person asked about
 * and a category taken from the question's words.
 */
public class QandA
{
  public static final int MALE = 0;
  public static final int FEMALE = 1;

  public static final int CELEBRITY = 0;
  public static final int SUPERMODEL = 1;
  public static final int CELEBUTANTE = 2;

  /**
   * Entries made so far; each new one takes the next questionNumber, starting at 1.
   */
  static int entryCount = 0;

  public String question = null;
  public String answer = null;
  public String answer2 = "";                 // "" for a one-answer entry
  public String shortAnswer = null;           // answer without any "(note)"
  public String shortAnswer2 = "";
  public int category = CELEBRITY;
  public int gender = MALE;
  public boolean multipleCorrectAnswers = false;
  public int questionNumber = ++entryCount;

  public QandA(String question, String answer, int gender)
  {
    this(question, answer, "", gender);
  }

  public QandA(String question, String answer, String answer2, int gender)
  {
    String words = question.toLowerCase();

    this.question = question;
    this.answer = answer;
    this.answer2 = answer2;
    this.gender = gender;
    multipleCorrectAnswers = !answer2.equals("");
    shortAnswer = shorten(answer);
    shortAnswer2 = shorten(answer2);

    if (words.indexOf("supermodel") > -1)
    {
      category = SUPERMODEL;
    }
    else if (words.indexOf("celebutante") > -1 || words.indexOf("socialite") > -1 ||
             words.indexOf("heiress") > -1)
    {
      category = CELEBUTANTE;
    }
  }

  /**
   * Cuts the answer at its first "(", as TriviaBox does for the choices it shows.
   */
  private static String shorten(String answer)
  {
    int parenthesisOffset = answer.indexOf("(");

    return (parenthesisOffset > -1) ? answer.substring(0, parenthesisOffset).trim() : answer;
  }

  public boolean equals(Object other)
  {
    QandA that = null;

    if (!(other instanceof QandA))
    {
      return false;
    }
    that = (QandA) other;
    return question.equals(that.question) && answer.equals(that.answer) &&
           answer2.equals(that.answer2) && gender == that.gender;
  }

  public int hashCode()
  {
    return (question + "\n" + answer + "\n" + answer2).hashCode() * 2 + gender;
  }
}
