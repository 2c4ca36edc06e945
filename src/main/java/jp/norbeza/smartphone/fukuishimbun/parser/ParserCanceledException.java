/*
 * Checked exception raised by BaseParser.checkCancelled when the task has been cancelled. Parsers
 * catch it and return FALSE instead of finishing.
 */
package jp.norbeza.smartphone.fukuishimbun.parser;

public class ParserCanceledException extends Exception
{
    private static final long serialVersionUID = 6808348009077534335L;

    public ParserCanceledException()
    {
        super();
    }

    public ParserCanceledException(String detailMessage)
    {
        super(detailMessage);
    }

    public ParserCanceledException(Throwable throwable)
    {
        super(throwable);
    }

    public ParserCanceledException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

}
