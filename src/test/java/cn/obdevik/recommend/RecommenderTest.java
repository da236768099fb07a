package cn.obdevik.recommend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RecommenderTest {

    /**
     * Arguments are read as (movie, rating) pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException; a repeated movie keeps its last rating.
     */
    private static Map<Integer, Double> ratings(double... movieRatingPairs) {
        Map<Integer, Double> ratings = new HashMap<>();
        for (int i = 0; i < movieRatingPairs.length; i += 2) {
            ratings.put((int) movieRatingPairs[i], movieRatingPairs[i + 1]);
        }
        return ratings;
    }

    // a: movies 1,2,3 rated 1,2,3; mean 2, deviations (-1,0,1).
    // b: mean (2+3+4+5+1)/5 = 3, deviations on 1,2,3 are (-1,0,1): sim = 2/sqrt(2*2) = 1.
    // c: mean (6+7+7+9+1)/5 = 6, deviations on 1,2,3 are (0,1,1): sim = 1/sqrt(2*2) = 0.5.
    // Scores: movie 6 = 0.5*(9-6) = 1.5; movie 4 = 1*(5-3) + 0.5*(1-6) = -0.5; movie 5 = 1*(1-3) = -2.
    private static Map<String, Map<Integer, Double>> neighbours() {
        Map<String, Map<Integer, Double>> userRatings = new HashMap<>();
        userRatings.put("a", ratings(1, 1, 2, 2, 3, 3));
        userRatings.put("b", ratings(1, 2, 2, 3, 3, 4, 4, 5, 5, 1));
        userRatings.put("c", ratings(1, 6, 2, 7, 3, 7, 6, 9, 4, 1));
        return userRatings;
    }

    @Test
    void mainPrintsRecommendationForUserOne() {
        // User "1" (mean 3.75) has only movie 5 unrated; user "2" (mean 3.5) shares movies 2,3,4 with
        // deviations (0.25,1.25,-0.75) against (-0.5,0.5,-1.5), so sim > 0 and movie 5 is scored.
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes sure everything main prints reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            Recommender.main(new String[0]);
        } finally {
            // Restored in finally so a failing main cannot leave later tests writing into this
            // buffer.
            System.setOut(original);
        }
        // trim drops the line separator that println appends.
        assertEquals("[5]", out.toString().trim());
    }

    @Test
    void recommendOrdersBySimilarityWeightedDeviation() {
        Recommender recommender = new Recommender(neighbours());
        assertEquals(Arrays.asList(6, 4, 5), recommender.recommend("a", 5));
        // A limit below the candidate count keeps the highest-scored prefix of the same order.
        assertEquals(Arrays.asList(6, 4), recommender.recommend("a", 2));
    }

    @Test
    void unrelatedNeighboursContributeNothing() {
        Map<String, Map<Integer, Double>> userRatings = neighbours();
        // d: mean 3, deviations on 1,2,3 are (0,-1,-2): sum of products -2, sim < 0.
        userRatings.put("d", ratings(1, 3, 2, 2, 3, 1, 7, 6));
        // e: no movie in common with a.
        userRatings.put("e", ratings(8, 1, 9, 5));
        // f: all ratings equal, no deviation, so the correlation is undefined and taken as 0.
        userRatings.put("f", ratings(1, 4, 2, 4, 3, 4, 10, 4));
        // Movies 7 to 10 are rated only by d, e and f, so their absence shows these users add no
        // candidates; a limit of 20 still returns just three.
        assertEquals(Arrays.asList(6, 4, 5), new Recommender(userRatings).recommend("a", 20));
    }

    @Test
    void guardedCallsGiveNothing() {
        Recommender recommender = new Recommender(neighbours());
        assertEquals(Collections.emptyList(), recommender.recommend("unknown", 5));
        assertEquals(Collections.emptyList(), recommender.recommend("a", 0));
        // c's only positive neighbour is a (sim 0.5; b's deviations on 1..4 give -9), and every movie
        // a rated, c has rated too.
        assertEquals(Collections.emptyList(), recommender.recommend("c", 10));
    }
}
