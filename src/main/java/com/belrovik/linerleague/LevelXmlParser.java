/*
 * Turns one level's XML resource into a board object in a single forward pass. parse walks the
 * parser's events and sends each known start tag to a branch that reads its children, either with
 * hand-counted next() calls or with readPoints and readSegments. The branches collect coordinates
 * into byte stacks and colored lines into a list. When the document ends, the stacks become byte
 * arrays, optional groups that stayed empty become null, and the playground type picks which board
 * class receives them. Any failure reaches the caller as the original exception, not wrapped.
 */
package com.belrovik.linerleague;

import android.content.res.XmlResourceParser;

import com.belrovik.linerleague.board.GoalBoard;
import com.belrovik.linerleague.board.LinkedRingBoard;
import com.belrovik.linerleague.board.LinerBoard;
import com.belrovik.linerleague.util.ByteStack;
import com.belrovik.linerleague.util.IndexedBytes;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses xml file of a single level, creates & returns proper instance of LinerBoard inheritor.
 */
class LevelXmlParser {
	/**
	 * Tag and attribute values compared while reading points. An attribute equal to ATTR_POINT
	 * marks a list of single points, and any other value marks a list of segment ends.
	 */
	private static String TAG_POINT = "point";
	private static String ATTR_POINT = "POINT";

	private static String TAG_X = "x";
	private static String TAG_Y = "y";
	private static String ATTR_ONE = "1";

	/**
	 * Expects the parser at the start of the document and closes it once the end is reached. A
	 * branch may move the parser past its own children, so the loop's next() continues from
	 * wherever that branch stopped.
	 */
	static LinerBoard parse(XmlResourceParser parser) {
		int eventType;
		// Stays -1 when no playground tag is read, which sends the switch below to its default
		// case.
		byte type = -1;
		byte sizeX = 0;
		byte sizeY = 0;
		int defaultColor = 0;

		ByteStack startPoints = new ByteStack();
		ByteStack outsideLines = new ByteStack();
		ArrayList<IndexedBytes> lines = new ArrayList<IndexedBytes>();
		ByteStack winPoints = new ByteStack();
		ByteStack opponentWinPoints = new ByteStack();
		// These four groups are created only when their tag appears, so a missing tag ends up as
		// null.
		ByteStack outPoints = null;

		ByteStack goalPoints = null;
		ByteStack opponentGoalPoints = null;
		ByteStack spotPoints = null;

		try {
			for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:

					String tag = parser.getName();
					if (tag.equals("playground")) {
						// Only the first attribute is read, as an integer, with -1 as the
						// fallback.
						type = (byte) parser.getAttributeIntValue(0, -1);
					}

					else if (tag.equals("size")) {
						// Fixed next() steps assume an exact layout: the first child holds the
						// columns and the second the rows. Each value must fit in a byte.
						parser.next();
						// Trace: the first next() gives the first child's start and this one its
						// text, read as sizeY. Then come that child's end, the second child's
						// start and its text, read as sizeX. The last next() leaves the parser on
						// that child's end tag.
						parser.next();
						sizeY = Byte.parseByte(parser.getText());
						parser.next();
						parser.next();
						parser.next();
						sizeX = Byte.parseByte(parser.getText());
						parser.next();
					}

					else if (tag.equals("linesColor")) {
						parser.next();
						// The hex text is given a fully opaque alpha, so "336699" becomes
						// 0xFF336699. Lines read later without their own color take this value, so
						// linesColor must come before them in the file.
						defaultColor = 0xff000000 | Integer.parseInt(parser.getText(), 16);
					}

					else if (tag.equals("startPoints")) {
						// A POINT value means the children are single points. readPoints needs the
						// parser on the first child, hence the next() here, while readSegments
						// takes that step itself.
						if (parser.getAttributeValue(0).equals(ATTR_POINT)) {
							parser.next();
							readPoints(parser, startPoints);
						} else
							readSegments(parser, startPoints);
					}

					else if (tag.equals("outsideLines")) {
						parser.next();
						readPoints(parser, outsideLines);
					}

					else if (tag.equals("winPoints")) {// атрибут 0 выбирает
														// игрока, атрибут 1 -
														// формат точек
						if (parser.getAttributeValue(0).equals(ATTR_ONE)) {
							// When attribute 0 is "1", the first player's stack is filled; any
							// other value fills the opponent's.
							if (parser.getAttributeValue(1).equals(ATTR_POINT)) {
								parser.next();
								readPoints(parser, winPoints);
							} else
								readSegments(parser, winPoints);
						} else {
							if (parser.getAttributeValue(1).equals(ATTR_POINT)) {
								parser.next();
								readPoints(parser, opponentWinPoints);
							} else
								readSegments(parser, opponentWinPoints);
						}
					}

					else if (tag.equals("line")) {
						parser.next();
						IndexedBytes lineWithColor;
						lineWithColor = new IndexedBytes();
						// Takes the default in force at this point, so a linesColor tag further
						// down does not change lines already read.
						lineWithColor.setIndex(defaultColor);
						// An optional color child replaces the default. Its hex value gets the same
						// opaque alpha as linesColor.
						if (parser.getName().equals("color")) {
							parser.next();
							lineWithColor.setIndex(0xff000000 | Integer.parseInt(parser.getText(), 16));
							parser.next();
							// These two steps move from the color's end tag to the first point,
							// where readPoints begins.
							parser.next();
						}
						ByteStack tmp = new ByteStack();
						// The line's data is its points as x, y pairs in document order.
						readPoints(parser, tmp);
						byte[] data = tmp.toArray();
						tmp.releaseBuffer();
						lineWithColor.setData(data);
						lines.add(lineWithColor);
					}

					else if (tag.equals("linesRange")) {// ряд параллельных
															// линий

						// координаты, количество линий и шаг читаются
						// сначала в строки
						parser.next();
						parser.next();
						parser.next();
						// Each fixed group of next() calls must land on a text event. One extra or
						// missing element between them shifts every later value.
						String x = parser.getText();
						parser.next();
						parser.next();
						parser.next();
						String y = parser.getText();
						parser.next();
						parser.next();
						parser.next();
						parser.next();
						String endY = parser.getText();
						parser.next();
						parser.next();
						parser.next();
						String count = parser.getText();
						parser.next();
						parser.next();
						parser.next();
						String inc = parser.getText();
						parser.next();
						parser.next();

						int color = 0;
						boolean foundColor = false;
						// The optional color child must follow the step value directly. Its value
						// gets the same opaque alpha as linesColor.
						if (parser.getName().equals("linesColor")) {
							foundColor = true;
							parser.next();
							color = 0xff000000 | Integer.parseInt(parser.getText(), 16);
							parser.next();
						}

						parser.next();

						byte linex, liney, eny, cnt, increase;
						liney = Byte.parseByte(y);
						eny = Byte.parseByte(endY);
						linex = Byte.parseByte(x);
						cnt = Byte.parseByte(count);
						increase = Byte.parseByte(inc);

						if (!foundColor)
							color = defaultColor;

						// The loop makes count vertical lines, at x = linex, linex+increase and so
						// on, each running from liney to eny. For example, x=2, count=3, inc=4
						// gives end=14 and lines at x=2, 6 and 10.
						int end = linex + cnt * increase;
						for (byte i = linex; i < end; i += increase) {
							// Each line uses the same start x, start y, end x, end y layout that a
							// line tag with two points produces.
							byte[] data = new byte[] { i, liney, i, eny };
							lines.add(new IndexedBytes(data, color));
						}
					}

					else if (tag.equals("spot")) {
						// Several spot tags all append to this one stack.
						if (spotPoints == null) {
							spotPoints = new ByteStack();
						}
						parser.next();
						readPoints(parser, spotPoints);
					}

					else if (tag.equals("outPoints")) {
						if (outPoints == null) {
							outPoints = new ByteStack();
						}
						if (parser.getAttributeValue(0).equals(ATTR_POINT)) {
							parser.next();
							readPoints(parser, outPoints);
						} else
							readSegments(parser, outPoints);
					}

					else if (tag.equals("goal")) {
						if (goalPoints == null) {
							goalPoints = new ByteStack();
							// Both goal stacks are created on the first goal tag, so after any
							// goal tag neither is null.
							opponentGoalPoints = new ByteStack();
						}
						ByteStack storage;

						// точки могут быть заданы только для обоих игроков
						// сразу
						storage = parser.getAttributeValue(0).equals(ATTR_ONE) ? goalPoints : opponentGoalPoints;
						// When attribute 0 is "1", the first player's stack is picked; any other
						// value picks the opponent's.
						parser.next();
						readPoints(parser, storage);
					}
					break;

				case XmlPullParser.TEXT:
				case XmlPullParser.END_TAG:
					// парсить ничего не нужно
					break;
				}
			}
			parser.close();

			// Stacks become plain arrays and their buffers are released. The four groups created
			// up front stay as arrays even when empty.
			byte[] tmpStartPoints = startPoints.toArray();
			startPoints.releaseBuffer();

			byte[] tmpOutsideLines = outsideLines.toArray();
			outsideLines.releaseBuffer();

			byte[] tmpWinPoints = winPoints.toArray();
			winPoints.releaseBuffer();

			byte[] tmpOpponentWinPoints = opponentWinPoints.toArray();
			opponentWinPoints.releaseBuffer();

			IndexedBytes tmpLines[] = new IndexedBytes[lines.size()];
			lines.toArray(tmpLines);

			byte[] tmpOutPoints = null;
			if (outPoints != null) {// если вдруг они отсутствуют, или массив в
									// них установлен но не заполнен...
				if (outPoints.size() > 0)
					tmpOutPoints = outPoints.toArray();
				outPoints.releaseBuffer();
			}

			// A goal or spot tag with no points gives null here, the same as having no tag at all.
			byte[] gPoints = null;
			if (goalPoints != null) {
				if (goalPoints.size() > 0)
					gPoints = goalPoints.toArray();
				goalPoints.releaseBuffer();
			}

			byte[] opgPoints = null;
			if (opponentGoalPoints != null) {
				if (opponentGoalPoints.size() > 0)
					opgPoints = opponentGoalPoints.toArray();
				opponentGoalPoints.releaseBuffer();
			}

			byte[] spPoints = null;
			if (spotPoints != null) {
				if (spotPoints.size() > 0)
					spPoints = spotPoints.toArray();
				spotPoints.releaseBuffer();
			}

			LinerBoard gameGround;
			// Listed types get a GoalBoard or a LinkedRingBoard, which also take the goal and spot
			// points. Every other value, -1 included, gets a plain LinerBoard without them.
			switch (type) {
			case 1:
			case 2:
			case 3:
			case 7:
			case 10:
			case 13:
			case 15:
			case 19:
				gameGround = new GoalBoard(sizeX, sizeY, type, tmpStartPoints, tmpOutsideLines, tmpLines, tmpWinPoints, tmpOpponentWinPoints,
						tmpOutPoints, gPoints, opgPoints, spPoints);
				break;

			case 4:
			case 12:
			case 14:
			case 18:
				gameGround = new LinkedRingBoard(sizeX, sizeY, type, tmpStartPoints, tmpOutsideLines, tmpLines, tmpWinPoints, tmpOpponentWinPoints,
						tmpOutPoints, gPoints, opgPoints, spPoints);
				break;

			default:
				gameGround = new LinerBoard(sizeX, sizeY, type, tmpStartPoints, tmpOutsideLines, tmpLines, tmpWinPoints, tmpOpponentWinPoints, tmpOutPoints);
			}
			return gameGround;
		} catch (Exception e) {
			// XmlPullParserException and IOException are passed on unchanged
			throw LevelXmlParser.<RuntimeException> rethrow(e);
		}
	}

	/**
	 * Rethrows the given exception as is, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// At the call site, T is inferred as RuntimeException, so the compiler asks for no throws
		// clause. The cast is erased, so the original checked exception propagates as it is. The
		// caller's throw keyword only gives the compiler the return or throw it needs.
		throw (T) thrown;
	}

	/**
	 * Reads the values of x and y tags into the storage as long as the current
	 * tag is a point, x or y tag.
	 */
	private static void readPoints(XmlResourceParser parser, ByteStack storage) throws IOException, XmlPullParserException {
		String tag = parser.getName();
		// Point start and end tags only move the parser on. At an x or y start tag, the following
		// text is parsed as a byte and pushed, so values keep their document order. The loop ends
		// on the first event whose name is none of the three, normally the container's end tag,
		// and leaves the parser there.
		while (tag.equals(TAG_POINT) || tag.equals(TAG_X) || tag.equals(TAG_Y)) {
			if ((parser.getEventType() == XmlPullParser.START_TAG) && !tag.equals(TAG_POINT)) {
				parser.next();
				storage.push(Byte.parseByte(parser.getText()));
			}
			parser.next();
			tag = parser.getName();
		}
	}

	/**
	 * Reads consecutive segment end points and adds every point of each
	 * horizontal, vertical or diagonal segment to the storage.
	 */
	private static void readSegments(XmlResourceParser parser, ByteStack storage) throws IOException, XmlPullParserException {
		// Collects all end points first, then walks consecutive pairs. Each segment adds its
		// points from its start up to, but not including, its end, because that end starts the
		// next segment. For example, (0,0),(3,0),(3,2) stores (0,0),(1,0),(2,0),(3,0),(3,1),(3,2).
		ByteStack tmp = new ByteStack();
		parser.next();
		readPoints(parser, tmp);

		byte[] data = tmp.toArray();
		tmp.releaseBuffer();
		int n = data.length;

		// Indices of the current segment's start x, start y, end x and end y; each step moves all
		// four on by one point.
		byte x = 0;
		byte y = 1;
		byte ex = 2;
		byte ey = 3;

		while (ey < n) {
			// A segment must be horizontal, vertical or at 45 degrees, or the method throws. When
			// both ends are equal, the check passes but no branch matches, so nothing is added.
			if (data[x] == data[ex] || data[y] == data[ey] || Math.abs(data[x] - data[ex]) == Math.abs(data[y] - data[ey])) {
				if (data[x] < data[ex] && data[y] == data[ey])
					for (int i = data[x], j = data[ex]; i < j; i++)
						storage.addPair((byte) i, data[y]);

				else if (data[x] > data[ex] && data[y] == data[ey])
					for (int i = data[x], j = data[ex]; i > j; i--)
						storage.addPair((byte) i, data[y]);

				else if (data[x] == data[ex] && data[y] < data[ey])
					for (int i = data[y], j = data[ey]; i < j; i++)
						storage.addPair(data[x], (byte) i);

				else if (data[x] == data[ex] && data[y] > data[ey])
					for (int i = data[y], j = data[ey]; i > j; i--)
						storage.addPair(data[x], (byte) i);

				else if (data[x] < data[ex] && data[y] < data[ey])
					for (int i = data[x], j = data[ex], k = data[y]; i < j; i++, k++)
						storage.addPair((byte) i, (byte) k);

				else if (data[x] > data[ex] && data[y] > data[ey])
					for (int i = data[x], j = data[ex], k = data[y]; i > j; i--, k--)
						storage.addPair((byte) i, (byte) k);

				else if (data[x] > data[ex] && data[y] < data[ey])
					for (int i = data[x], j = data[ex], k = data[y]; i > j; i--, k++)
						storage.addPair((byte) i, (byte) k);

				else if (data[x] < data[ex] && data[y] > data[ey])
					for (int i = data[x], j = data[ex], k = data[y]; i < j; i++, k--)
						storage.addPair((byte) i, (byte) k);

			} else
				throw new RuntimeException("Data failure. Check your XML file.");

			x += 2;
			y += 2;
			ey += 2;
			ex += 2;
		}
		// The last end point is added once here. With a single point in the list, this is all that
		// gets stored.
		storage.addPair(data[n - 2], data[n - 1]);
	}
}
