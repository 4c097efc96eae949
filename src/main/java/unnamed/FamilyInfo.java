/*
 * Holds one family's fields and turns them into display lines. Both builders start with labelled
 * header lines for name, leader, camp, level, members and construction, the last two shown as
 * current/max. They then add text wrapped by UiPainter.wrapText at width 177. toSummaryLines
 * appends only the announcement, while toDetailLines puts the wrapped declaration, under its own
 * label, ahead of the announcement. Nothing here changes the fields.
 */
package unnamed;

final class FamilyInfo {
    public long familyId = 0L;
    public long leaderId = 0L;
    public String name = null;
    public String announcement = null;
    public String declaration = null;
    public String leaderName = null;
    public int level = 0;
    public int memberCount = 0;
    public int maxMembers = 0;
    public int construction = 0;
    public int maxConstruction = 0;
    public byte camp = 0;
    public long disbandTime = 0L;
    public long disbandTimeLimit = 0L;

    /**
     * Build info lines: header fields followed by the wrapped announcement.
     */
    public final String[] toSummaryLines() {
        String[] wrappedAnnouncement = UiPainter.wrapText(this.announcement, 177);

        // Header info lines
        String[] headerLines;
        (headerLines = new String[6])[0] = new StringBuffer().append("家族名称:").append(this.name).toString();
        headerLines[1] = new StringBuffer().append("族长:").append(this.leaderName).toString();
        // camp indexes BattleUnit.factionLabels, so a value outside that array's range throws
        // ArrayIndexOutOfBoundsException.
        headerLines[2] = new StringBuffer().append("阵营:").append(BattleUnit.factionLabels[this.camp]).toString();
        headerLines[3] = new StringBuffer().append("等级:").append(this.level).toString();
        headerLines[4] = new StringBuffer().append("人数:").append(this.memberCount).append("/").append(this.maxMembers).toString();
        headerLines[5] = new StringBuffer().append("建设:").append(this.construction).append("/").append(this.maxConstruction).toString();

        // Combined result
        String[] result = new String[headerLines.length + wrappedAnnouncement.length + 1];

        int i = 0;
        while (i < headerLines.length) {
            result[i] = headerLines[i];
            i++;
        }

        // The label always follows the headers, even when the wrapped announcement is empty.
        result[headerLines.length] = "家族公告:";

        i = 0;
        while (i < wrappedAnnouncement.length) {
            result[headerLines.length + i + 1] = wrappedAnnouncement[i];
            i++;
        }

        return result;
    }

    /**
     * Build info lines including the wrapped declaration and announcement.
     */
    public final String[] toDetailLines() {
        String[] wrappedAnnouncement = UiPainter.wrapText(this.announcement, 177);
        String[] wrappedDeclaration = UiPainter.wrapText(this.declaration, 177);

        // Header info lines
        String[] headerLines;
        (headerLines = new String[7])[0] = new StringBuffer().append("家族名称:").append(this.name).toString();
        headerLines[1] = new StringBuffer().append("族长:").append(this.leaderName).toString();
        headerLines[2] = new StringBuffer().append("阵营:").append(BattleUnit.factionLabels[this.camp]).toString();
        headerLines[3] = new StringBuffer().append("等级:").append(this.level).toString();
        headerLines[4] = new StringBuffer().append("人数:").append(this.memberCount).append("/").append(this.maxMembers).toString();
        headerLines[5] = new StringBuffer().append("建设:").append(this.construction).append("/").append(this.maxConstruction).toString();
        // The seventh header is the declaration label, so the wrapped declaration starts straight
        // after it at index 7.
        headerLines[6] = "家族宣言(族长可修改):";

        // Combined result
        String[] result = new String[headerLines.length + wrappedAnnouncement.length + wrappedDeclaration.length + 1];

        int i = 0;
        while (i < headerLines.length) {
            result[i] = headerLines[i];
            i++;
        }

        i = 0;
        while (i < wrappedDeclaration.length) {
            result[headerLines.length + i] = wrappedDeclaration[i];
            i++;
        }

        // The position of the announcement label moves with the declaration length; in the example
        // above it lands at index 9.
        result[headerLines.length + wrappedDeclaration.length] = "家族公告(族长可修改):";

        i = 0;
        while (i < wrappedAnnouncement.length) {
            result[headerLines.length + wrappedDeclaration.length + i + 1] = wrappedAnnouncement[i];
            i++;
        }

        return result;
    }
}
