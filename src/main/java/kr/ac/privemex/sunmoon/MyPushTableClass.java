package kr.ac.privemex.sunmoon;

/**
 * Value holder for one push message. l_id is fixed at construction, since it has no setter.
 */
public class MyPushTableClass {
    private int l_id;
    private String l_date;
    private String l_title;
    private String l_message;

    public MyPushTableClass(String l_id, String l_date, String l_title, String l_message) {
        // l_id arrives as text; a null or non-numeric value throws NumberFormatException.
        this.l_id = Integer.parseInt(l_id);
        this.l_date = l_date;
        this.l_title = l_title;
        this.l_message = l_message;
    }

    /**
     * l_id를 반환한다.
     *
     * @return l_id
     */
    public int GetID() {
        return l_id;
    }

    /**
     * l_date를 반환한다.
     *
     * @return l_date
     */
    public String GetDate() {
        return l_date;
    }

    /**
     * l_title를 반환한다.
     *
     * @return l_title
     */
    public String GetTitle() {
        return l_title;
    }


    /**
     * l_message를 반환한다.
     *
     * @return l_message
     */
    public String GetMessage() {
        return l_message;
    }

    /**
     * l_date를 설정한다.
     */
    public void SetDate(String l_date) {
        this.l_date = l_date;
    }

    /**
     * l_title를 설정한다.
     */
    public void SetTitle(String l_title) {
        this.l_title = l_title;
    }

    /**
     * l_message를 설정한다.
     */
    public void SetMessage(String l_message) {
        this.l_message = l_message;
    }

    /**
     * 객체의 필드 값들을 이어서 반환한다.
     *
     * @return 객체의 필드 값
     */
    @Override
    public String toString() {
        // Fields joined by single spaces, with l_id as a decimal number.
        return String.format("%s %s %s %s", l_id, l_date, l_title, l_message);
    }

}
