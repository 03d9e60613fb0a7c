-- Source of dataenglish.db (opened by grammar.database.EnglishDatabase through SQLiteAssetHelper).
-- Rebuild from the project root:
--   rm -f src/main/assets/databases/dataenglish.db && python3 -c 'import sqlite3; sqlite3.connect("src/main/assets/databases/dataenglish.db").executescript(open("src/main/assets/databases/dataenglish.sql").read())'
-- EnglishDatabase reads most columns by position, so the column order below matters.

-- Lessons, one row per sub-topic. Rows of one category must be consecutive in "topic" order.
CREATE TABLE dataenglish (id INTEGER PRIMARY KEY, name_category TEXT NOT NULL, detail TEXT NOT NULL,
  name_sub_category TEXT NOT NULL, topic INTEGER NOT NULL, ISLEARN INTEGER NOT NULL DEFAULT 0);

-- One row per 20-question set, used both as a practice and as a test: row id n covers question ids
-- 20n-19..20n of new_question_intermate (type 'intermediate', level "easy") or of
-- new_question_upintermate (type 'upintermediate', level "hard"). The name must hold a number.
-- reserved1..3 are read by nobody; they only keep finish_test at position 14.
CREATE TABLE test (id INTEGER PRIMARY KEY, name TEXT NOT NULL, type TEXT NOT NULL, number_quest INTEGER NOT NULL,
  current_quest INTEGER NOT NULL DEFAULT 0, time_his INTEGER NOT NULL DEFAULT 0,
  total_success INTEGER NOT NULL DEFAULT 0, is_finish INTEGER NOT NULL DEFAULT 0,
  total_correct_exam INTEGER NOT NULL DEFAULT 0, current_quest_exam INTEGER NOT NULL DEFAULT 0,
  current_time INTEGER NOT NULL DEFAULT 0, reserved1 INTEGER, reserved2 INTEGER, reserved3 INTEGER,
  finish_test INTEGER NOT NULL DEFAULT 0);

-- Marked questions. Exactly five columns: the joined question columns start at position 5.
-- question_id points into either question table (their ids do not overlap); reserved is read by nobody.
CREATE TABLE question_maker (id INTEGER PRIMARY KEY AUTOINCREMENT, question_id INTEGER NOT NULL,
  marked INTEGER NOT NULL DEFAULT 1, answer_user TEXT NOT NULL DEFAULT '', reserved TEXT);

-- answercorrect holds the text of the correct option; answeruser (practice) and answeruser_exam
-- (test) hold the text of the chosen option, '' when none.
CREATE TABLE new_question_intermate (id INTEGER PRIMARY KEY, question TEXT NOT NULL, answer_a TEXT, answer_b TEXT,
  answer_c TEXT, answer_d TEXT, answercorrect TEXT NOT NULL, answeruser TEXT NOT NULL DEFAULT '',
  answeruser_exam TEXT NOT NULL DEFAULT '');
CREATE TABLE new_question_upintermate (id INTEGER PRIMARY KEY, question TEXT NOT NULL, answer_a TEXT, answer_b TEXT,
  answer_c TEXT, answer_d TEXT, answercorrect TEXT NOT NULL, answeruser TEXT NOT NULL DEFAULT '',
  answeruser_exam TEXT NOT NULL DEFAULT '');

INSERT INTO test (id, name, type, number_quest) VALUES
(1, 'Test 1', 'intermediate', 20), (2, 'Test 2', 'intermediate', 20), (3, 'Test 3', 'intermediate', 20),
(4, 'Test 1', 'upintermediate', 20), (5, 'Test 2', 'upintermediate', 20), (6, 'Test 3', 'upintermediate', 20);

INSERT INTO dataenglish (id, name_category, name_sub_category, topic, detail) VALUES
(1, 'Present Tenses', 'Present Simple', 1, '<b>Use</b><br>Habits, routines, facts and timetables.<br><i>She walks to work. Water boils at 100 degrees. The train leaves at eight.</i><br><br><b>Form</b><br>I/you/we/they <b>work</b>, he/she/it <b>works</b>.<br>Negative: don''t/doesn''t + verb: <i>He doesn''t like tea.</i><br>Question: Do/Does + subject + verb: <i>Do you live here?</i><br><br><b>Signal words</b><br>always, usually, often, sometimes, never, every day'),
(2, 'Present Tenses', 'Present Continuous', 2, '<b>Use</b><br>Actions happening now, temporary situations and fixed plans.<br><i>Look, it''s snowing! I''m staying with a friend this week. We''re meeting at six tonight.</i><br><br><b>Form</b><br>am/is/are + verb-ing: <i>They are playing.</i><br>Negative: <i>She isn''t working today.</i><br>Question: <i>Are you listening?</i><br><br><b>Note</b><br>State verbs (know, like, want, understand, believe) are not usually used in the continuous: <i>I know</i>, not <i>I am knowing</i>.'),
(3, 'Present Tenses', 'Present Perfect', 3, '<b>Use</b><br>Experiences, past actions with a result now, and situations that started in the past and continue.<br><i>I have been to Rome. She has lost her keys. We have lived here since 2015.</i><br><br><b>Form</b><br>have/has + past participle.<br>Negative: <i>I haven''t finished yet.</i><br>Question: <i>Have you ever seen a whale?</i><br><br><b>Note</b><br>Not with a finished time: <i>I saw him yesterday</i>, not <i>I have seen him yesterday</i>.<br><b>Signal words</b>: ever, never, already, yet, just, for, since, so far'),
(4, 'Present Tenses', 'Present Perfect Continuous', 4, '<b>Use</b><br>An activity that started in the past and is still going on, or has just stopped and shows a result. It stresses how long.<br><i>I have been waiting for an hour. Your hands are dirty. Have you been gardening?</i><br><br><b>Form</b><br>have/has been + verb-ing.<br><i>It has been raining all day.</i><br><br><b>Compare</b><br><i>I have read three books</i> (how many, finished) and <i>I have been reading all afternoon</i> (how long).'),
(5, 'Past Tenses', 'Past Simple', 5, '<b>Use</b><br>Finished actions at a known time in the past.<br><i>We went to Spain last summer. Shakespeare wrote many plays.</i><br><br><b>Form</b><br>Regular verbs add -ed (<i>worked, played</i>); irregular verbs have their own form (<i>go - went, see - saw</i>).<br>Negative: didn''t + verb: <i>I didn''t see him.</i><br>Question: Did + subject + verb: <i>Did you call her?</i><br><br><b>Signal words</b><br>yesterday, last week, ago, in 2010, when I was young'),
(6, 'Past Tenses', 'Past Continuous', 6, '<b>Use</b><br>An action in progress at a moment in the past, often interrupted by a shorter action in the past simple.<br><i>At eight o''clock I was having dinner. I was cooking when the phone rang.</i><br><br><b>Form</b><br>was/were + verb-ing.<br>Negative: <i>They weren''t listening.</i><br>Question: <i>What were you doing?</i><br><br><b>Signal words</b><br>while, when, at that moment'),
(7, 'Past Tenses', 'Past Perfect', 7, '<b>Use</b><br>An action that happened before another past action or time.<br><i>When we arrived, the film had already started. She had never flown before that trip.</i><br><br><b>Form</b><br>had + past participle for every person.<br>Negative: <i>I hadn''t seen it.</i><br>Question: <i>Had you met him before?</i><br><br><b>Signal words</b><br>already, by the time, before, after, never ... before'),
(8, 'Past Tenses', 'Past Perfect Continuous', 8, '<b>Use</b><br>An activity that went on up to a moment in the past; it stresses how long, or explains a past result.<br><i>They had been waiting for two hours when the bus came. The ground was wet because it had been raining.</i><br><br><b>Form</b><br>had been + verb-ing.'),
(9, 'Future Tenses', 'Future Simple (will)', 9, '<b>Use</b><br>Decisions made at the moment of speaking, predictions, promises and offers.<br><i>The phone is ringing. I''ll answer it. I think it will be sunny. I won''t tell anyone.</i><br><br><b>Form</b><br>will + verb; negative won''t + verb.<br>Question: <i>Will you help me?</i><br><br><b>Note</b><br>After when, as soon as, until and if, use the present for the future: <i>I''ll call you when I get home.</i>'),
(10, 'Future Tenses', 'Be Going To', 10, '<b>Use</b><br>Plans and intentions made before speaking, and predictions based on what we can see now.<br><i>We''re going to buy a new car. Look at those clouds! It''s going to rain.</i><br><br><b>Form</b><br>am/is/are going to + verb.<br><br><b>Compare</b><br>Fixed arrangements often use the present continuous: <i>I''m meeting Anna tomorrow.</i> Timetables use the present simple: <i>The concert starts at eight.</i>'),
(11, 'Future Tenses', 'Future Continuous', 11, '<b>Use</b><br>An action that will be in progress at a time in the future, and polite questions about plans.<br><i>This time tomorrow I''ll be lying on a beach. Will you be using the car tonight?</i><br><br><b>Form</b><br>will be + verb-ing.'),
(12, 'Future Tenses', 'Future Perfect', 12, '<b>Use</b><br>An action that will be finished before a time in the future.<br><i>By the time you arrive, we will have finished dinner. By 2030 they will have built the bridge.</i><br><br><b>Form</b><br>will have + past participle.<br><br><b>Signal words</b><br>by, by the time, before, in two years'' time');

-- Level "easy". answercorrect is given as the letter of the correct option and turned into its
-- text by the UPDATE at the end.
INSERT INTO new_question_intermate (id, question, answer_a, answer_b, answer_c, answer_d, answercorrect) VALUES
(1, 'My brother ____ football every Saturday.', 'plays', 'play', 'is play', 'playing', 'a'),
(2, 'Look! The children ____ in the garden.', 'play', 'plays', 'are playing', 'played', 'c'),
(3, 'Water ____ at 100 degrees Celsius.', 'is boiling', 'boils', 'boil', 'boiled', 'b'),
(4, '____ you speak French?', 'Are', 'Does', 'Is', 'Do', 'd'),
(5, 'She ____ coffee. She prefers tea.', 'doesn''t like', 'don''t like', 'isn''t liking', 'not likes', 'a'),
(6, 'Please be quiet. I ____ to the news.', 'listen', 'am listening', 'listens', 'listening', 'b'),
(7, 'The first train ____ at six o''clock tomorrow morning.', 'leave', 'is leave', 'leaves', 'leaving', 'c'),
(8, 'What ____ your father do?', 'is', 'do', 'are', 'does', 'd'),
(9, 'I ____ what you mean.', 'am understanding', 'understand', 'understands', 'understanding', 'b'),
(10, 'We usually ____ dinner at seven.', 'have', 'are having', 'has', 'having', 'a'),
(11, 'Why ____ you wearing a coat? It''s warm today.', 'do', 'is', 'are', 'does', 'c'),
(12, 'He ____ to work by bus this week because his car is broken.', 'goes', 'is going', 'go', 'going', 'b'),
(13, 'Tom ____ never late for class.', 'is', 'are', 'be', 'does', 'a'),
(14, 'How often ____ she visit her grandmother?', 'do', 'is', 'has', 'does', 'd'),
(15, 'Listen! Someone ____ at the door.', 'knocks', 'knock', 'is knocking', 'are knocking', 'c'),
(16, 'The shop ____ at nine and closes at six.', 'open', 'opens', 'is opening', 'opening', 'b'),
(17, 'I ____ my friends tonight. We have already booked a table.', 'meet', 'meets', 'met', 'am meeting', 'd'),
(18, 'They ____ in London. They have a flat there.', 'live', 'are live', 'lives', 'living', 'a'),
(19, 'This soup ____ delicious.', 'is tasting', 'taste', 'tasting', 'tastes', 'd'),
(20, '____ it often rain here in winter?', 'Does', 'Is', 'Do', 'Has', 'a'),
(21, 'I ____ my keys yesterday.', 'lose', 'lost', 'have lost', 'was losing', 'b'),
(22, 'She ____ TV when the phone rang.', 'was watching', 'watched', 'watches', 'is watching', 'a'),
(23, 'We ____ to Spain last summer.', 'have gone', 'go', 'went', 'were going', 'c'),
(24, '____ you see the match last night?', 'Did', 'Do', 'Were', 'Have', 'a'),
(25, 'They ____ the film. It was boring.', 'don''t enjoyed', 'didn''t enjoyed', 'weren''t enjoy', 'didn''t enjoy', 'd'),
(26, 'While I ____ dinner, I burned my hand.', 'cooked', 'am cooking', 'cook', 'was cooking', 'd'),
(27, 'I have never ____ sushi.', 'eat', 'ate', 'eaten', 'eating', 'c'),
(28, 'She ____ in Paris since 2019.', 'lives', 'has lived', 'lived', 'is living', 'b'),
(29, 'He ____ his homework yet.', 'didn''t finish', 'doesn''t finish', 'hasn''t finished', 'wasn''t finishing', 'c'),
(30, 'At eight o''clock last night we ____ dinner.', 'were having', 'had', 'have', 'are having', 'a'),
(31, 'Shakespeare ____ many plays.', 'writes', 'has written', 'was writing', 'wrote', 'd'),
(32, 'I ____ him for ten years.', 'know', 'knew', 'have known', 'am knowing', 'c'),
(33, 'When did you ____ your new job?', 'started', 'start', 'starting', 'have started', 'b'),
(34, 'The sun ____ and the birds were singing.', 'shone', 'was shining', 'has shone', 'shines', 'b'),
(35, 'Have you ever ____ to Japan?', 'went', 'go', 'being', 'been', 'd'),
(36, 'My parents ____ married in 1990.', 'got', 'get', 'have got', 'were getting', 'a'),
(37, '____ you finished your essay yet?', 'Did', 'Have', 'Do', 'Are', 'b'),
(38, 'It ____ when we left the house, so we took an umbrella.', 'rained', 'rains', 'was raining', 'has rained', 'c'),
(39, 'How long ____ you had this car?', 'do', 'did', 'have', 'are', 'c'),
(40, 'What ____ you doing at 10 p.m. yesterday?', 'did', 'was', 'have', 'were', 'd'),
(41, 'I''m tired. I think I ____ to bed early tonight.', 'will go', 'am go', 'go', 'went', 'a'),
(42, 'Look at those dark clouds! It ____ rain.', 'will to', 'is going to', 'rains', 'is raining', 'b'),
(43, 'We ____ our grandparents next weekend. We bought the tickets yesterday.', 'visit', 'will visiting', 'are visiting', 'visited', 'c'),
(44, 'The phone is ringing. I ____ it.', 'am answer', 'answer', 'answered', 'will answer', 'd'),
(45, 'She ____ a doctor when she grows up.', 'wants to be', 'is wanting to be', 'want to be', 'wanted being', 'a'),
(46, 'This time tomorrow I ____ on a beach.', 'lie', 'am lie', 'lay', 'will be lying', 'd'),
(47, '____ you help me with this box, please?', 'Do', 'Are', 'Will', 'Did', 'c'),
(48, 'If it rains, we ____ at home.', 'stay', 'will stay', 'stayed', 'would stayed', 'b'),
(49, 'I promise I ____ anyone your secret.', 'won''t tell', 'don''t tell', 'am not telling', 'didn''t tell', 'a'),
(50, 'They ____ a new house. They have already chosen the design.', 'build', 'are going to build', 'built', 'will to build', 'b'),
(51, 'He ____ to the gym three times a week.', 'go', 'is go', 'goes', 'going', 'c'),
(52, 'I ____ my homework when my friend called.', 'did', 'am doing', 'do', 'was doing', 'd'),
(53, 'We ____ this film before. Let''s watch something else.', 'see', 'saw', 'have seen', 'are seeing', 'c'),
(54, 'Where ____ you go on holiday last year?', 'did', 'do', 'have', 'were', 'a'),
(55, 'Quick! The bus ____.', 'leave', 'left', 'has leave', 'is leaving', 'd'),
(56, 'My sister ____ English at university at the moment.', 'studies', 'is studying', 'study', 'studied', 'b'),
(57, 'When I was a child, I ____ in a small village.', 'live', 'have lived', 'lived', 'am living', 'c'),
(58, 'Don''t worry. I''m sure you ____ the exam.', 'will pass', 'pass', 'passed', 'are passing', 'a'),
(59, 'Ben ____ his leg, so he can''t play today.', 'breaks', 'has broken', 'is breaking', 'break', 'b'),
(60, 'The concert ____ at 8 p.m., so we should leave at 7.', 'starts', 'start', 'starting', 'is start', 'a');

-- Level "hard": ids continue after the easy ones, so a question_maker.question_id names one question.
INSERT INTO new_question_upintermate (id, question, answer_a, answer_b, answer_c, answer_d, answercorrect) VALUES
(61, 'I''m exhausted. I ____ all morning.', 'have been working', 'worked', 'am working', 'had worked', 'a'),
(62, 'How long ____ for the bus? About twenty minutes so far.', 'do you wait', 'have you been waiting', 'are you waiting', 'did you wait', 'b'),
(63, 'She ____ three novels so far.', 'has been writing', 'wrote', 'has written', 'is writing', 'c'),
(64, 'Your eyes are red. ____?', 'Did you cry', 'Were you crying', 'Do you cry', 'Have you been crying', 'd'),
(65, 'I ____ this book since Monday, but I haven''t finished it yet.', 'have read', 'have been reading', 'read', 'am reading', 'b'),
(66, 'We ____ in this house since 2005.', 'live', 'are living', 'have been living', 'lived', 'c'),
(67, 'I ____ him since we were at school together.', 'have known', 'have been knowing', 'know', 'am knowing', 'a'),
(68, 'This is the first time I ____ a horse.', 'ride', 'am riding', 'rode', 'have ridden', 'd'),
(69, 'When did you last ____ your parents?', 'see', 'saw', 'have seen', 'seen', 'a'),
(70, 'The company ____ record profits last year.', 'has made', 'made', 'has been making', 'makes', 'b'),
(71, 'It ____ for hours. The streets are flooded.', 'rains', 'rained', 'has been raining', 'is raining', 'c'),
(72, 'She ____ the piano since she was six.', 'plays', 'is playing', 'played', 'has been playing', 'd'),
(73, 'Prices ____ steadily since January.', 'rise', 'rose', 'are rising', 'have been rising', 'd'),
(74, 'Has she ever ____ in a band?', 'sang', 'sung', 'sing', 'singing', 'b'),
(75, 'He ____ a lot lately; he looks tired.', 'works', 'worked', 'is work', 'has been working', 'd'),
(76, 'This cake ____ wonderful. Can I have the recipe?', 'smells', 'is smelling', 'has been smelling', 'smelled', 'a'),
(77, 'By the time we arrived, the film ____.', 'started', 'has started', 'had started', 'was starting', 'c'),
(78, 'We ____ to each other since the argument last week.', 'didn''t speak', 'don''t speak', 'haven''t spoken', 'weren''t speaking', 'c'),
(79, 'She ____ here for long, so she doesn''t know many people yet.', 'hasn''t worked', 'didn''t work', 'doesn''t work', 'isn''t working', 'a'),
(80, 'How many cups of coffee ____ today?', 'did you drink', 'have you had', 'do you have', 'are you having', 'b'),
(81, 'When I got to the station, the train ____.', 'already left', 'had already left', 'has already left', 'was already leaving', 'b'),
(82, 'She was tired because she ____ all day.', 'had been working', 'has been working', 'works', 'is working', 'a'),
(83, 'I didn''t recognise him at first. He ____ a beard.', 'grows', 'has grown', 'had grown', 'is growing', 'c'),
(84, 'They ____ for two hours when the rescue team finally found them.', 'waited', 'have waited', 'are waiting', 'had been waiting', 'd'),
(85, 'We ____ dinner when the lights went out.', 'had', 'have had', 'are having', 'were having', 'd'),
(86, 'After she ____ the letter, she posted it.', 'had written', 'has written', 'was writing', 'writes', 'a'),
(87, 'She felt nervous because she ____ on a stage before.', 'never performs', 'had never performed', 'has never performed', 'was never performing', 'b'),
(88, 'The ground was wet. It ____.', 'had been raining', 'has rained', 'rains', 'is raining', 'a'),
(89, 'While they ____ tennis, it started to rain.', 'play', 'had played', 'have played', 'were playing', 'd'),
(90, 'By the time the police arrived, the thieves ____.', 'escape', 'have escaped', 'had escaped', 'are escaping', 'c'),
(91, 'He ____ smoke, but he gave up last year.', 'used to', 'use to', 'was used to', 'is used to', 'a'),
(92, 'When I opened the door, I saw that someone ____ into the house.', 'breaks', 'has broken', 'had broken', 'is breaking', 'c'),
(93, 'How long ____ before you found a job?', 'have you been looking', 'had you been looking', 'are you looking', 'do you look', 'b'),
(94, 'She ____ a shower when the doorbell rang.', 'has', 'was having', 'has had', 'is having', 'b'),
(95, 'I knew the answer because I ____ the chapter the night before.', 'study', 'have studied', 'had studied', 'am studying', 'c'),
(96, 'We ____ to the cinema every Friday when we were students.', 'used to go', 'use to go', 'are going', 'have gone', 'a'),
(97, 'The children were dirty because they ____ in the mud.', 'have played', 'play', 'are playing', 'had been playing', 'd'),
(98, 'At midnight last night, I ____ for my exam.', 'study', 'was studying', 'have studied', 'am studying', 'b'),
(99, 'She told me she ____ the film twice already.', 'sees', 'has seen', 'had seen', 'is seeing', 'c'),
(100, 'I ____ of giving up when I finally found the answer.', 'think', 'have thought', 'was thinking', 'am thinking', 'c'),
(101, 'By the end of this year, I ____ here for ten years.', 'will work', 'am working', 'work', 'will have worked', 'd'),
(102, 'This time next week, we ____ across the Atlantic.', 'sail', 'have sailed', 'will be sailing', 'sailed', 'c'),
(103, 'I''ll call you as soon as I ____ home.', 'will get', 'will have got', 'am getting', 'get', 'd'),
(104, 'By the time you arrive, we ____ dinner.', 'will have finished', 'finish', 'are finishing', 'have finish', 'a'),
(105, 'Don''t phone me at eight. I ____ my favourite programme then.', 'watch', 'have watched', 'will be watching', 'will have watched', 'c'),
(106, 'I ____ my driving test next Tuesday. I booked it last month.', 'take', 'am taking', 'took', 'will be take', 'b'),
(107, 'I hope that by 2030 scientists ____ a cure for this disease.', 'will have found', 'find', 'are finding', 'found', 'a'),
(108, 'We won''t start the meeting until everyone ____.', 'will arrive', 'arrived', 'will have arrived', 'arrives', 'd'),
(109, 'I ____ a new car next month. I''ve already saved the money.', 'buy', 'will have bought', 'am going to buy', 'bought', 'c'),
(110, 'Will you ____ the car this evening? I''d like to borrow it if not.', 'be using', 'have used', 'used', 'to use', 'a'),
(111, 'In two years'' time, they ____ married for twenty-five years.', 'are', 'have been', 'will have been', 'were', 'c'),
(112, 'According to the timetable, the plane ____ at 10:15.', 'land', 'lands', 'will have landed', 'landing', 'b'),
(113, 'When I ____ my degree, I''m going to travel.', 'finish', 'will finish', 'will have finished', 'am finishing', 'a'),
(114, 'I''m sure they ____ by now. They left two hours ago.', 'arrive', 'are arriving', 'will have arrived', 'will be arrive', 'c'),
(115, 'Shall I ____ the window? It''s hot in here.', 'opening', 'to open', 'opened', 'open', 'd'),
(116, 'Next June she ____ for the company for a decade.', 'will be working', 'works', 'will have been working', 'has worked', 'c'),
(117, 'If you don''t hurry, we ____ the train.', 'miss', 'will miss', 'missed', 'would missed', 'b'),
(118, 'I''ve left my wallet at home. Don''t worry, I ____ you some money.', 'lend', 'will lend', 'lent', 'have lent', 'b'),
(119, 'By the time she retires, she ____ over a thousand students.', 'will have taught', 'taught', 'teaches', 'has taught', 'a'),
(120, 'What ____ at this time tomorrow?', 'will you do', 'will you be doing', 'do you do', 'did you do', 'b');

UPDATE new_question_intermate SET answercorrect = CASE answercorrect WHEN 'a' THEN answer_a WHEN 'b' THEN answer_b WHEN 'c' THEN answer_c ELSE answer_d END;
UPDATE new_question_upintermate SET answercorrect = CASE answercorrect WHEN 'a' THEN answer_a WHEN 'b' THEN answer_b WHEN 'c' THEN answer_c ELSE answer_d END;
VACUUM;
