/*
 * Recommends movies with user-based collaborative filtering. The constructor precomputes each
 * user's mean rating and rated-movie set once. similarity() uses them to compute a Pearson
 * correlation over the movies two users both rated. recommend() adds up mean-centred ratings from
 * positively correlated users for movies the target has not rated, then returns the
 * highest-scoring movie ids.
 */
package cn.obdevik.recommend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//本程序实现了一个基于用户协同过滤算法的电影推荐系统。在main函数中，首先创建了一个Map<String, Map<Integer, Double>>类型的userRatings对象，用于存储用户对电影的评分数据。然后，创建了一个新的Recommender对象，并将userRatings作为参数传递给构造函数。
//在构造函数中，程序会计算每个用户的平均评分，并将其存储在一个名为userMeans的Map中。同时，程序还会记录每个用户评分过的电影集合，并将其存储在一个名为userMovies的Map中。
//然后，程序会计算任意两个用户之间的相似度。相似度的计算方法是使用Pearson相关系数公式。
//最后，程序会根据与相似用户的相似度计算当前用户未评分电影的推荐得分，并推荐得分最高的num个电影。
public class Recommender {
    // 用户-电影评分数据
    //userRatings，一个Map对象，用于存储用户-电影评分数据。它的key是用户ID，value是一个Map对象，用于存储该用户对电影的评分数据。
    private final Map<String, Map<Integer, Double>> userRatings;
    // 用户平均分，用于计算相似度
    private final Map<String, Double> userMeans;
    // 用户评分过的电影集合，用于计算相似度
    private final Map<String, Set<Integer>> userMovies;

    /**
     * The ratings map is stored by reference, so the cached means go stale if the caller later
     * changes the ratings.
     */
    public Recommender(Map<String, Map<Integer, Double>> userRatings) {
        this.userRatings = userRatings;
        this.userMeans = new HashMap<>();
        this.userMovies = new HashMap<>();
        // 计算用户平均分和评分过的电影集合
        for (String userId : userRatings.keySet()) {
            Map<Integer, Double> ratings = userRatings.get(userId);
            double sum = 0;
            for (double rating : ratings.values()) {
                sum += rating;
            }
            // A user with an empty ratings map gets 0.0/0, which is NaN.
            double mean = sum / ratings.size();
            userMeans.put(userId, mean);
            // keySet() is a live view backed by the user's ratings map, not a copy.
            userMovies.put(userId, ratings.keySet());
        }
    }

    // 计算用户相似度（皮尔逊相关系数）
    private double similarity(String userId1, String userId2) {
        //取出第一个用户评分过的电影集合
        Set<Integer> movies1 = userMovies.get(userId1);
        // A null set means the user id is not in the data.
        if (movies1 == null || movies1.size() == 0) {//如果第一个用户没有评分过的电影
            return 0;
        }
        //取出第二个用户评分过的电影集合
        Set<Integer> movies2 = userMovies.get(userId2);
//        求两个Set的交集，注意Java的集合是传引用，直接操作可能会影响到原始数据，所以最好在新的变量上操作
        Set<Integer> commonMovies = new HashSet<>(movies1);
        commonMovies.retainAll(movies2);
        if (commonMovies.isEmpty()) {
            return 0;
        }//如果两个用户没有共同评分过的电影
        double sum1 = 0, sum2 = 0, sum3 = 0;
        for (int movieId : commonMovies) {
            // Deviations use the mean over all of the user's ratings, not just the shared movies.
            double rating1 = userRatings.get(userId1).get(movieId) - userMeans.get(userId1);
            double rating2 = userRatings.get(userId2).get(movieId) - userMeans.get(userId2);
            sum1 += rating1 * rating2;
            sum2 += rating1 * rating1;
            sum3 += rating2 * rating2;
        }
        // 评分没有偏差时相关系数无定义，视为不相似
        if (sum2 * sum3 == 0) {
            return 0;
        }
        // By the Cauchy–Schwarz inequality the result lies in [-1, 1].
        return sum1 / Math.sqrt(sum2 * sum3);
    }


    // 为指定用户推荐num个电影
    public List<Integer> recommend(String userId, int num) {
        List<Integer> recommendations = new ArrayList<>();
        Map<Integer, Double> scores = new HashMap<>();
        //首先遍历所有其他用户，跳过与当前用户相似度不大于0的用户。
        //然后遍历这些相似用户评分过而当前用户未评分的电影，累加这些电影的推荐得分。
        //最后，对所有电影的推荐得分进行排序，返回得分最高的num部电影。
        for (String otherUserId : userRatings.keySet()) {
            if (otherUserId.equals(userId)) {
                continue;
            }
            // An unknown userId has no movie set, so every similarity is 0 and the method returns
            // an empty list.
            double sim = similarity(userId, otherUserId);
            // Users with zero or negative correlation contribute nothing, so they cannot lower any
            // score.
            if (sim <= 0) {
                continue;
            }
            Map<Integer, Double> ratings = userRatings.get(otherUserId);
            for (int movieId : ratings.keySet()) {
                if (userRatings.get(userId).containsKey(movieId)) {
                    continue;
                }
                // Example: sim 0.5, rating 5.0 and that user's mean 3.5 give 0.5 × 1.5 = 0.75;
                // ratings below the mean add negative scores.
                double score = sim * (ratings.get(movieId) - userMeans.get(otherUserId));
                if (scores.containsKey(movieId)) {
                    scores.put(movieId, scores.get(movieId) + score);
                } else {
                    scores.put(movieId, score);
                }
            }
        }
        List<Map.Entry<Integer, Double>> sortedScores = new ArrayList<>(scores.entrySet());
        // Sorts by score, highest first; ties keep whatever order HashMap iteration produced.
        Collections.sort(sortedScores, (e1, e2) -> Double.compare(e2.getValue(), e1.getValue()));
        // A num of zero or less returns an empty list.
        for (int i = 0; i < Math.min(num, sortedScores.size()); i++) {
            recommendations.add(sortedScores.get(i).getKey());
        }
        return recommendations;
    }

    public static void main(String[] args) {
        Map<String, Map<Integer, Double>> userRatings = new HashMap<>();
        Map<Integer, Double> user1 = new HashMap<>();
        user1.put(1, 3.0);
        user1.put(2, 4.0);
        user1.put(3, 5.0);
        user1.put(4, 3.0);
        Map<Integer, Double> user2 = new HashMap<>();
        user2.put(2, 3.0);
        user2.put(3, 4.0);
        user2.put(4, 2.0);
        user2.put(5, 5.0);
        Map<Integer, Double> user3 = new HashMap<>();
        user3.put(1, 5.0);
        user3.put(2, 4.0);
        user3.put(4, 2.0);
        user3.put(5, 3.0);
        Map<Integer, Double> user4 = new HashMap<>();
        user4.put(1, 4.0);
        user4.put(3, 5.0);
        user4.put(4, 3.0);
        user4.put(5, 4.0);
        Map<Integer, Double> user5 = new HashMap<>();
        user5.put(1, 2.0);
        user5.put(3, 3.0);
        user5.put(4, 4.0);
        user5.put(5, 5.0);
        userRatings.put("1", user1);
        userRatings.put("2", user2);
        userRatings.put("3", user3);
        userRatings.put("4", user4);
        userRatings.put("5", user5);
        Recommender recommender = new Recommender(userRatings);
        // User "1" has rated movies 1 to 4, so movie 5 is the only candidate. User "4" correlates
        // positively with user "1" (sum1 = 2.0), so this prints [5].
        List<Integer> recommendations = recommender.recommend("1", 3);
        System.out.println(recommendations);
    }
}
